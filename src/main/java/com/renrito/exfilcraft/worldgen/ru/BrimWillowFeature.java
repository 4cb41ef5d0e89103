/*
 * Grows a tree 8 to 11 blocks tall after three checks: no magma log nearby, an accepted block
 * underneath and an empty origin. The trunk's lowest three layers are magma logs and the rest
 * plain logs. Branches go three below the top, a log collar five below and a canopy on the last
 * block, all written through BrimWillowParts so they stay inside the GenBounds box.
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

public class BrimWillowFeature extends Feature<NoneFeatureConfiguration> {

    private static final int MOLTEN_TOP = 2;

    public BrimWillowFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        BlockPos origin = context.origin();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BoundingBox bounds = GenBounds.of(level, origin);
        // nextInt(4) + 8 gives 8 to 11, and the loop places height plus one layers.
        int height = random.nextInt(4) + 8;
        if (BrimWillowParts.crowded(level, origin, 2)) return false;
        if (!BrimWillowParts.groundOk(level, origin)) return false;
        if (!level.isEmptyBlock(origin)) return false;

        BlockPos.MutableBlockPos cursor = origin.mutable();
        for (int y = 0; y <= height; y++) {
            if (y == height - 3) BrimWillowParts.branches(level, bounds, cursor.immutable(), random);
            if (y == height - 5) BrimWillowParts.collar(level, bounds, cursor.immutable());
            // Reaching the build height limit ends the trunk early, before the canopy layer is
            // reached.
            if (level.isOutsideBuildHeight(cursor)) break;
            if (y <= MOLTEN_TOP) {
                BrimWillowParts.magmaLog(level, bounds, cursor);
            } else {
                BrimWillowParts.log(level, bounds, cursor, Direction.Axis.Y);
            }
            if (y == height) BrimWillowParts.canopy(level, bounds, cursor.immutable(), random);
            cursor.move(Direction.UP);
        }
        return true;
    }
}
