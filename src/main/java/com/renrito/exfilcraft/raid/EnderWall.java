package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.MountedEndPortalFrameBlock;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * The stronghold's ender wall: a connected panel of mounted end portal frames. Some frames arrive
 * with eyes pre-filled; when every frame of the panel carries an eye, the wall is complete and the
 * stronghold reward is placed.
 */
public final class EnderWall {

    /** Loot table of the stronghold reward. */
    public static final String STRONGHOLD_LOOT = "exfilcraft:chests/stronghold_reward";

    private EnderWall() {}

    /** Maximum number of frames collected into one panel. */
    private static final int MAX_PANEL = 64;

    /**
     * Every frame connected to {@code start}, using full 3×3×3 adjacency so frames touching at
     * edges or corners belong to the same panel.
     */
    public static List<BlockPos> panelAt(LevelAccessor level, BlockPos start) {
        List<BlockPos> out = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        // The start is marked seen up front so it is never queued twice.
        seen.add(start);
        // Stops at MAX_PANEL frames, so a larger panel is judged by the first 64 reached
        // breadth-first.
        while (!queue.isEmpty() && out.size() < MAX_PANEL) {
            BlockPos at = queue.poll();
            // Non-frame cells are dequeued but not expanded, which stops the search at the panel's
            // edge; if start is not a frame the result is empty.
            if (!(level.getBlockState(at).getBlock() instanceof MountedEndPortalFrameBlock)) continue;
            out.add(at);
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        BlockPos p = at.offset(dx, dy, dz);
                        // seen.add is false for positions already met, so each position is queued
                        // at most once.
                        if (seen.add(p)) queue.add(p);
                    }
        }
        return out;
    }

    /**
     * Runs after an eye seats: if the whole connected panel now carries an eye, the wall is done —
     * log it and pay out. Returns true on completion.
     */
    public static boolean onEyeSeated(ServerLevel level, BlockPos at) {
        List<BlockPos> panel = panelAt(level, at);
        // Empty when the position is not a frame.
        if (panel.isEmpty()) return false;
        for (BlockPos p : panel) {
            BlockState s = level.getBlockState(p);
            // Any frame without an eye means the wall is still open.
            if (!s.getValue(MountedEndPortalFrameBlock.HAS_EYE)) return false;
        }
        // The reward faces the same way as the frame that just received the eye.
        Direction facing = level.getBlockState(at).getValue(MountedEndPortalFrameBlock.FACING);
        ExfilCraft.LOGGER.info("Ender wall completed at {} ({} frames) -> placing the Ender Cache",
                at, panel.size());
        RewardAnchors.fulfil(level, at, "stronghold", STRONGHOLD_LOOT, facing);
        return true;
    }

    /**
     * Seats an eye in all but {@code missing} randomly chosen frames inside {@code box}, and records
     * the wall in the raid's data so thrown eyes can point here. When {@code missing} is at least
     * the frame count, nothing is filled.
     */
    public static void preFill(ServerLevel level, BoundingBox box, int missing, RandomSource rng) {
        List<BlockPos> frames = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int y = box.minY(); y <= box.maxY(); y++)
            for (int x = box.minX(); x <= box.maxX(); x++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    m.set(x, y, z);
                    if (level.getBlockState(m).getBlock() instanceof MountedEndPortalFrameBlock)
                        frames.add(m.immutable());
                }
        // No frames in the box: nothing is recorded or filled.
        if (frames.isEmpty()) return;
        // Recorded before filling, so the location is stored even when no eye gets seated.
        record(level, frames);

        // Number of frames to fill: everything except the ones left for the player.
        int fill = Math.max(0, frames.size() - Math.max(0, missing));
        // The shuffle is seeded from rng, so the chosen frames follow its state.
        Collections.shuffle(frames, new Random(rng.nextLong()));
        for (int i = 0; i < fill; i++) {
            BlockPos p = frames.get(i);
            // Only HAS_EYE changes; facing and other properties are kept.
            level.setBlock(p, level.getBlockState(p).setValue(MountedEndPortalFrameBlock.HAS_EYE, true), Block.UPDATE_ALL);
        }
        ExfilCraft.LOGGER.info("Ender wall: {} frame(s), pre-filled {}, {} left for the player",
                frames.size(), fill, frames.size() - fill);
    }

    /**
     * In raid levels, stores the average position of the frames in the raid's data as an ender
     * wall location.
     */
    private static void record(ServerLevel level, List<BlockPos> frames) {
        // Outside raid levels nothing is recorded, but the frames are still filled.
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        long sx = 0, sy = 0, sz = 0;
        for (BlockPos p : frames) { sx += p.getX(); sy += p.getY(); sz += p.getZ(); }
        // Integer division rounds toward zero: x values of -3 and -4 sum to -7 and give -3. The
        // centre need not be a frame.
        BlockPos centre = new BlockPos((int)(sx / frames.size()), (int)(sy / frames.size()), (int)(sz / frames.size()));
        RaidData.get(level).addEnderWall(centre.asLong());
        ExfilCraft.LOGGER.info("Ender wall recorded at {}; thrown eyes in this raid will point here", centre);
    }
}
