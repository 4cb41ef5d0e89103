package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.EnderRewardChestBlock;
import com.renrito.exfilcraft.block.RewardAnchorBlockEntity;
import com.renrito.exfilcraft.block.RewardChestBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Scans loaded chunks around a position for {@link RewardAnchorBlockEntity}
 * markers of a given kind and replaces each one with a reward chest.
 */
public final class RewardAnchors {

    /** Square chunk radius around the origin checked for anchors. */
    private static final int SEARCH_CHUNK_RADIUS = 3;

    private RewardAnchors() {}

    /**
     * Places one reward chest at every {@code kind} anchor found near {@code from}.
     * A {@code "stronghold"} kind gets an ender reward double chest; any other
     * kind gets a reward chest rolled from {@code lootTable}. Both face {@code facing}.
     *
     * @return the number of chests placed (0 if no anchor was found)
     */
    public static int fulfil(ServerLevel level, BlockPos from, String kind, String lootTable, Direction facing) {
        // Positions are gathered first and changed afterwards, so no block is replaced while the
        // chunks are being scanned.
        List<BlockPos> found = new ArrayList<>();
        // Shifting right by 4 is floor division by 16, so negatives map correctly: block x -1
        // gives chunk -1 and block x 17 gives chunk 1.
        int dcx = from.getX() >> 4;
        int dcz = from.getZ() >> 4;
        // A radius of 3 covers a 7×7 square, which is 49 chunks centred on the origin chunk.
        for (int dx = -SEARCH_CHUNK_RADIUS; dx <= SEARCH_CHUNK_RADIUS; dx++) {
            for (int dz = -SEARCH_CHUNK_RADIUS; dz <= SEARCH_CHUNK_RADIUS; dz++) {
                // getChunkNow never loads a chunk, so an anchor in an unloaded chunk is silently
                // missed.
                LevelChunk chunk = level.getChunkSource().getChunkNow(dcx + dx, dcz + dz);
                if (chunk == null) continue;
                // Iterate over a snapshot of the chunk's block-entity map.
                for (BlockEntity be : new ArrayList<>(chunk.getBlockEntities().values())) {
                    if (be instanceof RewardAnchorBlockEntity anchor && kind.equals(anchor.kind())) {
                        found.add(anchor.getBlockPos());
                    }
                }
            }
        }

        boolean ender = "stronghold".equals(kind);
        int placed = 0;
        for (BlockPos at : found) {
            // Clear the anchor block before placing the chest over it.
            level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            boolean ok = ender
                    ? EnderRewardChestBlock.placeDouble(level, at, facing)
                    : RewardChestBlock.place(level, at, lootTable, facing, true);
            // Only successful placements are counted.
            if (ok) placed++;
        }
        // This fires when nothing was placed, whether no anchor was found or every placement
        // returned false.
        if (placed == 0) {
            ExfilCraft.LOGGER.warn("No '{}' reward anchor found within {} chunks of {} — no chest placed. "
                    + "Is the reward marker sign in the template?", kind, SEARCH_CHUNK_RADIUS, from);
        } else {
            ExfilCraft.LOGGER.info("Placed {} '{}' reward chest(s) near {}", placed, kind, from);
        }
        return placed;
    }
}
