package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.RewardChestBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * The Catacombs boss objective: defeating the Bonecaller unseals the reward chests near it.
 */
public final class TombObjective {
    private TombObjective() {}

    /** Horizontal chunk reach of the unseal: a 7x7 chunk area around the boss. */
    private static final int UNLOCK_CHUNK_RADIUS = 3;

    /** The Bonecaller fell at {@code from}: mark every sealed reward chest in loaded nearby chunks eligible. */
    public static void unlockRewardChest(ServerLevel level, BlockPos from) {
        // With radius 3 this covers 7x7 = 49 chunks around the chunk holding the boss.
        ChunkPos origin = ChunkPos.containing(from);
        int unlocked = 0;
        for (int dx = -UNLOCK_CHUNK_RADIUS; dx <= UNLOCK_CHUNK_RADIUS; dx++) {
            for (int dz = -UNLOCK_CHUNK_RADIUS; dz <= UNLOCK_CHUNK_RADIUS; dz++) {
                int cx = origin.x() + dx, cz = origin.z() + dz;
                // Chests in chunks that are not loaded stay sealed.
                if (!level.hasChunk(cx, cz)) continue;
                var chunk = level.getChunk(cx, cz);
                for (var e : chunk.getBlockEntities().entrySet()) {
                    // Only chests still sealed are counted, so the log shows newly unsealed chests
                    // and a repeat call counts none.
                    if (e.getValue() instanceof RewardChestBlockEntity be && !be.isEligible()) {
                        be.setEligible(true);
                        unlocked++;
                    }
                }
            }
        }
        ExfilCraft.LOGGER.info("Bonecaller defeated at {} -> unsealed {} Catacombs Cache chest(s)", from, unlocked);
    }
}
