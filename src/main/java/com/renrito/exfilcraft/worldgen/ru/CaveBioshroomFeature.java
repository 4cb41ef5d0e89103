package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * A cave-floor bioshroom. Same family as {@link GiantBioshroomFeature}, but the stem runs all
 * the way up to the cap and the roots spread out around the base: one root per side, about half
 * of them with a stem block above. Also provides helpers for laying out cap discs.
 */
public abstract class CaveBioshroomFeature extends GiantBioshroomFeature {
    @Override
    protected boolean stemReachesCap() {
        return true;
    }

    @Override
    protected void placeRoots(WorldGenLevel level, BlockPos base, RandomSource random,
            GiantBioshroomConfig config) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            placeRoot(level, base.relative(side), random, config);
            // Each side independently has a one-in-two chance of a stem block on top of its root,
            // so zero to four of them appear.
            if (random.nextInt(2) == 0) {
                placeStem(level, base.relative(side).above(), random, config.stemProvider());
            }
        }
    }

    /** A position {@code out} blocks along {@code side} and {@code across} blocks along its
     *  perpendicular (clockwise for positive, counter-clockwise for negative). */
    protected static BlockPos arm(BlockPos base, Direction side, int out, int across) {
        BlockPos pos = base.relative(side, out);
        // With across = 0 only the outward move is applied; otherwise the sign picks the turn and
        // the magnitude the distance. Example: arm(base, NORTH, 2, -1) is two blocks north and one
        // block west.
        return across == 0 ? pos
                : pos.relative(across > 0 ? side.getClockWise() : side.getCounterClockWise(),
                        Math.abs(across));
    }

    /** A 5-block stem cross at {@code base}: centre plus all four neighbours. */
    protected static void stemPlus(WorldGenLevel level, BlockPos base, RandomSource random,
            GiantBioshroomConfig config) {
        placeStem(level, base, random, config.stemProvider());
        for (Direction side : Direction.Plane.HORIZONTAL) {
            placeStem(level, base.relative(side), random, config.stemProvider());
        }
    }

    /** 5-block cap disc: centre plus all four edge-midpoints. */
    protected static void plus(WorldGenLevel level, BlockPos centre, RandomSource random, BlockStateProvider provider) {
        placeCapBlock(level, centre, random, provider);
        for (Direction side : Direction.Plane.HORIZONTAL) {
            placeCapBlock(level, centre.relative(side), random, provider);
        }
    }

    /** Four diagonal cap blocks at distance {@code step} along both axes. */
    protected static void diagonals(WorldGenLevel level, BlockPos centre, int step, RandomSource random,
            BlockStateProvider provider) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // Turning clockwise from each side lands on a different corner (north-east,
            // east-south, south-west, west-north), so each diagonal is placed exactly once.
            placeCapBlock(level, arm(centre, side, step, step), random, provider);
        }
    }

    /** On each side, a three-block-wide bar of cap blocks {@code out} blocks from the centre. */
    protected static void spoke(WorldGenLevel level, BlockPos centre, int out, RandomSource random,
            BlockStateProvider provider) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // For out = 1 the bar ends meet at the corners of the 3x3 ring, so each corner is
            // placed twice, once from each adjacent side.
            placeCapBlock(level, arm(centre, side, out, 0), random, provider);
            placeCapBlock(level, arm(centre, side, out, 1), random, provider);
            placeCapBlock(level, arm(centre, side, out, -1), random, provider);
        }
    }
}
