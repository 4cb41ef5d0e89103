package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * The pink giant bioshroom: a stem running up into a rounded, stacked cap with a
 * glowing band around its base.
 */
public class GiantPinkBioshroomFeature extends GiantBioshroomFeature {

    /**
     * The stem block also fills the cap centre, which placeCap leaves empty.
     */
    @Override
    protected boolean stemReachesCap() {
        return true;
    }

    @Override
    protected void placeCap(WorldGenLevel level, BlockPos capCenter, RandomSource random, GiantBioshroomConfig config) {
        BlockStateProvider cap = config.capProvider();
        BlockStateProvider glow = config.glowProvider();

        // Corner blocks at and below the cap centre, with a glowing band on the sides.
        corners(level, capCenter.below(), random, cap);
        corners(level, capCenter, random, cap);
        // The side cells of the centre layer glow; the stem fills the middle.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            placeCapBlock(level, capCenter.relative(direction), random, glow); // the pale rim band
        }

        // Dome: a filled disc, two plus-shaped layers, then the tip.
        BlockPos lower = capCenter.above();
        placeCapBlock(level, lower, random, cap);
        plus(level, lower, random, cap);
        corners(level, lower, random, cap);
        for (int i = 2; i <= 3; i++) {
            BlockPos upper = capCenter.above(i);
            placeCapBlock(level, upper, random, cap);
            plus(level, upper, random, cap);
        }
        placeCapBlock(level, capCenter.above(4), random, cap);
    }

    /**
     * The four diagonal neighbours of center.
     */
    private static void corners(WorldGenLevel level, BlockPos center, RandomSource random, BlockStateProvider provider) {
        placeCapBlock(level, center.north().east(), random, provider);
        placeCapBlock(level, center.north().west(), random, provider);
        placeCapBlock(level, center.south().east(), random, provider);
        placeCapBlock(level, center.south().west(), random, provider);
    }

    /**
     * The four side neighbours only. The centre is placed separately by callers.
     */
    private static void plus(WorldGenLevel level, BlockPos center, RandomSource random, BlockStateProvider provider) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            placeCapBlock(level, center.relative(direction), random, provider);
        }
    }
}
