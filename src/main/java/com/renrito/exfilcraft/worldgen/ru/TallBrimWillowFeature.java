/*
 * Grows a brim willow whose trunk is 14 to 16 blocks tall. It refuses if BrimWillowParts.crowded
 * flags the origin, if groundOk fails, or if the origin is not empty. One upward loop lays the
 * trunk and calls the other BrimWillowParts pieces at fixed offsets from the top. Every piece gets
 * the same bounds from GenBounds.of.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.worldgen.util.GenBounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class TallBrimWillowFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Loop indices up to and including this value, the bottom four trunk blocks, use the magma
     * log.
     */
    private static final int MOLTEN_TOP = 3;

    public TallBrimWillowFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        BlockPos origin = ctx.origin();
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BoundingBox bounds = GenBounds.of(level, origin);
        int height = random.nextInt(3) + 13;

        if (BrimWillowParts.crowded(level, origin, 1))
            return false;

        // ground and air here
        if (!BrimWillowParts.groundOk(level, origin)
                || !level.isEmptyBlock(origin)) {
            return false;
        }

        BlockPos.MutableBlockPos placePos = origin.mutable();
        // For height 14, the branches run at i = 11, the collar at i = 9 and the canopy at i = 14.
        // The part calls come before the build-height check, so they still run at the index where
        // the loop breaks. A break before i == height skips the canopy, yet place still returns
        // true.
        for (int i = 0; i <= height; i++) {
            // we are at 1 above the origin
            if (i == 1) {
                // roots and vines below
                BrimWillowParts.roots(level, bounds, placePos.immutable());
            }
            // three below the top
            if (i == height - 3) {
                // pieces sticking out
                BrimWillowParts.branches(level, bounds, placePos.immutable(), random);
            }
            // five below the top
            if (i == height - 5) {
                // choker of branches
                BrimWillowParts.collar(level, bounds, placePos.immutable());
            }
            if (level.isOutsideBuildHeight(placePos))
                break;
            if (i <= MOLTEN_TOP) {
                // molten lower section
                BrimWillowParts.magmaLog(level, bounds, placePos);
            } else {
                BrimWillowParts.log(level, bounds, placePos, Direction.Axis.Y);
            }
            if (i == height) {
                BrimWillowParts.canopy(level, bounds, placePos.immutable(), random);
            }
            placePos.move(Direction.UP);
        }

        return true;
    }
}
