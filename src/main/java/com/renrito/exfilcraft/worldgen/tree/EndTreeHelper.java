package com.renrito.exfilcraft.worldgen.tree;

import com.renrito.exfilcraft.worldgen.sdf.PosInfo;
import com.renrito.exfilcraft.worldgen.util.TreeBlocks;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.Fluids;

/**
 * Small shared helpers for the tree builders: world-bounds clamping,
 * waterlogging and leaf post-processing.
 */
public final class EndTreeHelper {

    /** Waterlogging scan height above the trunk base. */
    private static final int SCAN_UP = 16;
    /** Waterlogging scan depth below the trunk base. */
    private static final int SCAN_DOWN = 8;

    private EndTreeHelper() {}

    /**
     * Shrink a leaf-egg radius so the egg plus its surface bulge fits inside the
     * writable region on the X/Z plane.
     */
    public static float fitBallRadius(BoundingBox bounds, BlockPos center, float radius, float bulge, float minRadius) {
        // With no bounds the radius comes back as given, and minRadius is not applied either.
        if (bounds == null) return radius;
        // Only X and Z are measured. Room is the distance from the centre to the nearest side
        // edge. A centre at x=10 in a box from 0 to 15 has 5 of room on X.
        float room = Math.min(
                Math.min(center.getX() - bounds.minX(), bounds.maxX() - center.getX()),
                Math.min(center.getZ() - bounds.minZ(), bounds.maxZ() - center.getZ()));
        float fitted = room - bulge;
        // minRadius wins over the fit, so the result can still reach past the bounds. For example,
        // room 6 and bulge 2 give a fit of 4; with minRadius 5 the result is 5.
        return Math.max(Math.min(radius, fitted), minRadius);
    }

    /**
     * Waterlogs any already-placed waterloggable block next to water in the box
     * around the trunk.
     */
    public static void waterlogSubmerged(WorldGenLevel level, BlockPos origin, int radiusXZ, BoundingBox bounds) {
        // The scan box is clipped to the writable bounds first, so the loops never read outside
        // them.
        int minX = Math.max(origin.getX() - radiusXZ, bounds.minX());
        int maxX = Math.min(origin.getX() + radiusXZ, bounds.maxX());
        int minZ = Math.max(origin.getZ() - radiusXZ, bounds.minZ());
        int maxZ = Math.min(origin.getZ() + radiusXZ, bounds.maxZ());
        // Stop when the origin's square lies wholly beyond the bounds on X or Z. An empty Y range
        // just makes the inner loop run zero times.
        if (minX > maxX || minZ > maxZ) return;
        // The vertical span is fixed by SCAN_DOWN and SCAN_UP around the origin, whatever radiusXZ
        // is passed.
        int minY = Math.max(origin.getY() - SCAN_DOWN, bounds.minY());
        int maxY = Math.min(origin.getY() + SCAN_UP, bounds.maxY());

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    p.set(x, y, z);
                    BlockState state = level.getBlockState(p);
                    // Only blocks that can hold water and are not yet waterlogged are changed.
                    if (!(state.getBlock() instanceof SimpleWaterloggedBlock)) continue;
                    if (!state.hasProperty(BlockStateProperties.WATERLOGGED)) continue;
                    if (state.getValue(BlockStateProperties.WATERLOGGED)) continue;
                    if (touchesWater(level, p)) {
                        TreeBlocks.setWithoutUpdate(level, p, state.setValue(BlockStateProperties.WATERLOGGED, true));
                    }
                }
            }
        }
    }

    private static boolean touchesWater(WorldGenLevel level, BlockPos pos) {
        BlockPos.MutableBlockPos n = new BlockPos.MutableBlockPos();
        // Only the six face neighbours count; edges and corners do not.
        for (Direction dir : Direction.values()) {
            n.set(pos).move(dir);
            if (level.getFluidState(n).is(Fluids.WATER) || level.getBlockState(n).is(Blocks.WATER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a fill post-process that randomly converts a placed block into a
     * twig (one in {@code chance}) and updates the distance of the surrounding
     * leaves.
     */
    public static Function<PosInfo, BlockState> leafDecayPass(BlockState twig, int chance, RandomSource random) {
        // All calls of the returned function share this one mutable position, so they must not
        // overlap.
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();

        return info -> {
            // chance must be at least 1; a chance of 1 sends every block on to the air test.
            if (random.nextInt(chance) != 0) return info.getState();

            // blocks with open air two steps away in any direction are left as they are
            boolean touchesAir = false;
            for (Direction dir : Direction.values()) {
                if (info.getState(dir, 2).isAir()) {
                    touchesAir = true;
                    break;
                }
            }
            if (touchesAir) return info.getState();

            info.setState(twig);

            // lower the distance of nearby leaves to their manhattan distance from the twig
            for (int x = -6; x < 7; x++) {
                int ax = Math.abs(x);
                mut.setX(x + info.getPos().getX());
                for (int z = -6; z < 7; z++) {
                    int az = Math.abs(z);
                    mut.setZ(z + info.getPos().getZ());
                    for (int y = -6; y < 7; y++) {
                        int d = ax + Math.abs(y) + az;
                        if (d >= 7) continue;
                        mut.setY(y + info.getPos().getY());
                        BlockState state = info.getState(mut);
                        // A leaf's distance is only ever lowered. For example, a leaf at offset
                        // (2,1,0) has d=3 and drops from 7 to 3.
                        if (state.getBlock() instanceof LeavesBlock
                                && d < state.getValue(LeavesBlock.DISTANCE)) {
                            info.setState(mut, state.setValue(LeavesBlock.DISTANCE, d));
                        }
                    }
                }
            }

            return info.getState();
        };
    }
}
