package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * A giant bioshroom whose stem stops short of the cap, with a square cap
 * missing its corners and one or two glowing brackets on the stem.
 */
public class GiantYellowBioshroomFeature extends GiantBioshroomFeature {

    /**
     * The stem of this variant stops short of the cap.
     */
    @Override
    protected boolean stemReachesCap() {
        return false;
    }

    @Override
    protected void placeCap(WorldGenLevel level, BlockPos top, RandomSource random, GiantBioshroomConfig config) {
        // A 7x7 or a 5x5 cap, in either case with the four corners removed.
        int half = random.nextInt(2) == 0 ? 3 : 2;
        BlockStateProvider body = config.capProvider();

        // A 7x7 cap has 49 positions less 4 corners, so 45 blocks; a 5x5 cap has 21.
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                // Skip the four corners.
                if (Math.abs(dx) == half && Math.abs(dz) == half) {
                    continue;
                }
                placeCapBlock(level, top.offset(dx, 0, dz), random, body);
            }
        }
    }

    @Override
    protected void onBuild(WorldGenLevel level, BlockPos origin, RandomSource random,
                           GiantBioshroomConfig config, int height) {
        // nextInt needs a positive bound, so span is at least 1. Brackets sit 3 to height - 2
        // above the origin; height 10 gives offsets 3..8, and any height of 5 or less always gives
        // 3.
        int span = Math.max(1, height - 4);
        BlockPos first = origin.above(random.nextInt(span) + 3);
        // Drawn separately from the first, so both brackets may land at the same height.
        BlockPos second = origin.above(random.nextInt(span) + 3);

        // The second bracket always faces the opposite way of the first.
        Direction sideA = random.nextInt(2) == 0 ? Direction.EAST : Direction.WEST;
        Direction sideB = sideA.getOpposite();

        // 0 = both brackets, 1 = first only, 2 = second only.
        int which = random.nextInt(3);
        if (which != 2) {
            bracket(level, first, Direction.NORTH, sideA, random, config.glowProvider());
        }
        if (which != 1) {
            bracket(level, second, Direction.SOUTH, sideB, random, config.glowProvider());
        }
    }

    /** Three glow blocks placed around a point on the stem. */
    private static void bracket(WorldGenLevel level, BlockPos at, Direction alongZ, Direction alongX,
                                RandomSource random, BlockStateProvider glow) {
        placeCapBlock(level, at.relative(alongZ), random, glow);
        placeCapBlock(level, at.relative(alongX), random, glow);
        placeCapBlock(level, at.relative(alongZ).relative(alongX), random, glow);
    }
}
