package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * The blue giant bioshroom: a stem with cap blocks jutting from its sides and a wide
 * domed cap with a glowing underside.
 */
public class GiantBlueBioshroomFeature extends CaveBioshroomFeature {

    /**
     * No shelves in the top two layers. With stemHeight 8, shelves grow only on layers 0 to 5.
     */
    private static final int SHELF_CLEARANCE = 2;

    @Override
    protected void decorateStem(WorldGenLevel level, BlockPos stemPos, int y, int stemHeight, RandomSource random, GiantBioshroomConfig config) {
        if (y >= stemHeight - SHELF_CLEARANCE) return; // stop before running into the cap
        // Alternate sides each layer so the shelves spiral instead of stacking in a column.
        Direction outward;
        // Even layers push north or east and odd layers south or west, each with an even chance.
        if (y % 2 == 0) {
            outward = random.nextInt(2) == 0 ? Direction.NORTH : Direction.EAST;
        } else {
            outward = random.nextInt(2) == 0 ? Direction.SOUTH : Direction.WEST;
        }
        // placeCapBlock skips occupied cells, so a shelf never replaces terrain.
        placeCapBlock(level, stemPos.relative(outward), random, config.capProvider());
    }

    @Override
    protected void placeCap(WorldGenLevel level, BlockPos capCenter, RandomSource random, GiantBioshroomConfig config) {
        BlockStateProvider cap = config.capProvider();
        BlockStateProvider glow = config.glowProvider();

        // The stipe widens into a cross at and below the cap.
        stemPlus(level, capCenter, random, config);
        stemPlus(level, capCenter.below(), random, config);
        stemPlus(level, capCenter.below(2), random, config);

        // Dome over the stipe tip.
        plus(level, capCenter.above(), random, cap);
        spoke(level, capCenter, 2, random, cap);
        spoke(level, capCenter, 3, random, cap);
        diagonals(level, capCenter, 1, random, cap);
        diagonals(level, capCenter, 2, random, cap);

        // Umbrella brim one step lower: long shells plus a glowing gill ring.
        BlockPos gill = capCenter.below();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            placeCapBlock(level, arm(gill, direction, 3, 0), random, cap);
            placeCapBlock(level, arm(gill, direction, 3, 1), random, cap);
            placeCapBlock(level, arm(gill, direction, 3, -1), random, cap);
            placeCapBlock(level, arm(gill, direction, 3, 2), random, cap);
            placeCapBlock(level, arm(gill, direction, 3, -2), random, cap);
            // The rim sags an extra layer out at full extension.
            placeCapBlock(level, arm(gill.below(), direction, 3, 2), random, cap);
            placeCapBlock(level, arm(gill.below(), direction, 3, -2), random, cap);
        }
        spoke(level, gill, 2, random, glow);
        diagonals(level, gill, 1, random, glow);
        diagonals(level, gill, 2, random, glow);

        // Sometimes a raised crown on top.
        if (random.nextInt(3) == 0) {
            BlockPos lobe = capCenter.above();
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                placeCapBlock(level, arm(lobe, direction, 2, 0), random, cap);
            }
            diagonals(level, lobe, 1, random, cap);
        }
    }
}
