package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * The green giant bioshroom: a small pointed cap with tendrils hanging from its rim.
 */
public class GiantGreenBioshroomFeature extends CaveBioshroomFeature {

    /**
     * nextInt gives 0 to 3 and the loop includes the end, so a tendril is 1 to 4 blocks long.
     */
    private static final int MAX_TENDRIL = 4;

    @Override
    protected void placeCap(WorldGenLevel level, BlockPos capCenter, RandomSource random, GiantBioshroomConfig config) {
        BlockStateProvider cap = config.capProvider();
        BlockStateProvider glow = config.glowProvider();

        // Stem cross at and below the cap.
        stemPlus(level, capCenter, random, config);
        stemPlus(level, capCenter.below(), random, config);

        // Small conical cap: ring at centre, overhang ring below, apex lump above.
        diagonals(level, capCenter, 1, random, glow);
        spoke(level, capCenter, 2, random, cap);
        plus(level, capCenter.above(), random, cap);
        // Random diagonal ribs around the apex.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // Each rib has a two-in-three chance.
            if (random.nextInt(3) != 0) {
                placeCapBlock(level, arm(capCenter.above(), direction, 1, 1), random, cap);
            }
        }

        // Gills hung from the rim.
        spoke(level, capCenter.below(), 2, random, glow);
        // The rim is the same layer as the gill spoke above.
        BlockPos rim = capCenter.below();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // Four tendrils per side, sixteen in all, each hanging down from the rim.
            tendril(level, arm(rim, direction, 2, 2), random, config);
            tendril(level, arm(rim, direction, 3, 0), random, config);
            tendril(level, arm(rim, direction, 3, 1), random, config);
            tendril(level, arm(rim, direction, 3, -1), random, config);
        }
    }

    private static void tendril(WorldGenLevel level, BlockPos top, RandomSource random, GiantBioshroomConfig config) {
        int length = random.nextInt(MAX_TENDRIL);
        BlockPos.MutableBlockPos pos = top.mutable();
        for (int i = 0; i <= length; i++) {
            // Tendrils use the cap blocks, not the glow blocks.
            placeCapBlock(level, pos.immutable(), random, config.capProvider());
            pos.move(Direction.DOWN);
        }
    }
}
