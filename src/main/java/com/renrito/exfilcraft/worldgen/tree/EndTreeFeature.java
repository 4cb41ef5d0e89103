package com.renrito.exfilcraft.worldgen.tree;

import com.renrito.exfilcraft.registry.ModTags;
import com.renrito.exfilcraft.worldgen.util.GenBounds;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * World-generation feature base for End trees. Trees grow only on end
 * plantable ground; world generation is bounded by {@link GenBounds}, while
 * sapling growth uses a box around the trunk and then settles the leaves.
 */
public abstract class EndTreeFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * These features take no configuration.
     */
    protected EndTreeFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    /** Replaceable blocks and plants give way to the tree. */
    public static final Function<BlockState, Boolean> REPLACE = TreeBlocks::replaceableOrPlant;
    /** Ignores no block. */
    public static final Function<BlockState, Boolean> IGNORE = state -> false;

    /** Horizontal reach of a live-grown (sapling) tree's region around its base. */
    private static final int LIVE_REACH = 48;
    /** How far below the trunk base leaves are settled. */
    private static final int SETTLE_BELOW = 8;
    /** How far above the trunk base leaves are settled. */
    private static final int SETTLE_ABOVE = 48;

    /** Generation region (see {@link GenBounds}). */
    protected static BoundingBox writeBounds(WorldGenLevel level, BlockPos origin) {
        return GenBounds.of(level, origin);
    }

    /** {@code true} when the block below is end plantable ground. */
    protected static boolean onEndGround(WorldGenLevel level, BlockPos pos) {
        return level.getBlockState(pos.below()).is(ModTags.Blocks.END_PLANTABLE);
    }

    /** World-generation entry: grows the tree inside the write bounds. */
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Both entry points refuse to grow unless the block under the origin is end plantable.
        if (!onEndGround(level, origin)) {
            return false;
        }
        return grow(level, origin, context.random(), writeBounds(level, origin));
    }

    /**
     * Runtime (sapling) entry: grows the tree in a box around the trunk, then
     * settles the canopy's leaves.
     */
    public boolean growAt(ServerLevel level, BlockPos pos, RandomSource random) {
        if (!onEndGround(level, pos)) {
            return false;
        }
        // The box covers the full build height, while settling below scans only a band around the
        // base.
        BoundingBox bounds = liveBounds(level, pos);
        if (!grow(level, pos, random, bounds)) {
            return false;
        }
        // Only the sapling path runs this; world generation leaves the leaves in the state the
        // tree placed them.
        settleCanopy(level, pos, bounds);
        return true;
    }

    /**
     * The region a grown tree may touch: {@link #LIVE_REACH} blocks around the
     * trunk base horizontally, the full build height vertically.
     */
    private static BoundingBox liveBounds(ServerLevel level, BlockPos origin) {
        return new BoundingBox(
                origin.getX() - LIVE_REACH, level.getMinY(), origin.getZ() - LIVE_REACH,
                origin.getX() + LIVE_REACH, level.getMaxY(), origin.getZ() + LIVE_REACH);
    }

    /**
     * Leaves reachable from a log through up to 6 leaf steps get
     * {@code DISTANCE} set to that step count (min 1); all other leaves in the
     * region become {@code PERSISTENT}.
     */
    private static void settleCanopy(ServerLevel level, BlockPos origin, BoundingBox bounds) {
        // The scan is limited to 8 blocks below and 48 above the base, within the bounds; this is
        // about 97 × 97 × 57 blocks per pass.
        int minY = Math.max(bounds.minY(), origin.getY() - SETTLE_BELOW);
        int maxY = Math.min(bounds.maxY(), origin.getY() + SETTLE_ABOVE);
        HashMap<BlockPos, Integer> dist = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();

        // Seeds: every log in the region, at distance 0.
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                for (int y = minY; y <= maxY; y++) {
                    mut.set(x, y, z);
                    // Any block in the logs tag seeds the search, including logs that do not
                    // belong to this tree.
                    if (level.getBlockState(mut).is(BlockTags.LOGS)) {
                        BlockPos log = mut.immutable();
                        dist.put(log, 0);
                        queue.add(log);
                    }
                }
            }
        }
        // All seeds are queued at 0 before the search starts, so with FIFO order the first
        // distance recorded for a leaf is its shortest one.
        while (!queue.isEmpty()) {
            BlockPos at = queue.poll();
            int next = dist.get(at) + 1;
            // Leaves at distance 6 are recorded but not expanded further.
            if (next > 6) {
                continue;
            }
            for (Direction dir : Direction.values()) {
                mut.setWithOffset(at, dir);
                // The mutable position works as a lookup key because block positions compare by
                // coordinates; only immutable copies are stored. The search is bounded by the full
                // box height, not by the scan band.
                if (bounds.isInside(mut) && !dist.containsKey(mut)
                        && level.getBlockState(mut).getBlock() instanceof LeavesBlock) {
                    BlockPos leaf = mut.immutable();
                    dist.put(leaf, next);
                    queue.add(leaf);
                }
            }
        }

        // Notify clients, known shape.
        int flags = 18;
        // Flags 18 are 2 (send to clients) and 16 (known shape); without neighbour updates,
        // settling does not spread changes to nearby blocks.
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                for (int y = minY; y <= maxY; y++) {
                    mut.set(x, y, z);
                    BlockState state = level.getBlockState(mut);
                    if (!(state.getBlock() instanceof LeavesBlock)) {
                        continue;
                    }
                    Integer d = dist.get(mut);
                    // A block that is both in the logs tag and a leaves block would have d = 0,
                    // which is below DISTANCE's minimum of 1.
                    BlockState settled = d != null
                            ? state.setValue(LeavesBlock.DISTANCE, Math.max(d, 1))
                            : state.setValue(LeavesBlock.PERSISTENT, true);
                    // Block states are shared instances, so a different reference means a property
                    // changed; leaves that are already settled are not rewritten.
                    if (settled != state) {
                        level.setBlock(mut, settled, flags);
                    }
                }
            }
        }
    }

    /**
     * Grows the tree shape inside the given bounds.
     */
    protected abstract boolean grow(WorldGenLevel level, BlockPos origin,
            RandomSource random, BoundingBox bounds);

}
