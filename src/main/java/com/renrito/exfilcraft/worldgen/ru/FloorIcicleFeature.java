/*
 * Places one upward-pointing icicle column of two to five blocks at the feature origin. It first
 * checks that every cell of the column is replaceable, then writes the column from the bottom up
 * so the thickness states taper toward the tip.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.SpeleothemBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SpeleothemThickness;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A standing icicle, rising from the cave floor.
 */
public class FloorIcicleFeature extends Feature<NoneFeatureConfiguration> {

    public FloorIcicleFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        BlockPos origin = ctx.origin();
        WorldGenLevel level = ctx.level();
        RandomSource random = level.getRandom();
        BlockPos.MutableBlockPos pos = origin.mutable();
        // nextInt(4) gives 0 to 3. With length 3 the column ends as BASE, FRUSTUM, TIP from the
        // origin up, and with length 2 it has no BASE at all.
        int length = random.nextInt(4) + 2; // two to five segments

        // Claim the icicle's cells only if they are all clear.
        for (int i = 0; i < length; i++) {
            if (!level.getBlockState(origin.above(i)).canBeReplaced()) return false;
        }
        // The icicle grows from the cave floor.
        for (int i = 0; i < length; i++) {
            // Each pass rewrites the two cells under the new tip, so a cell goes through TIP, then
            // FRUSTUM, then BASE or MIDDLE. Only the origin cell is two below the tip when i == 2,
            // so it alone becomes BASE. For length 5 the column ends as BASE, MIDDLE, MIDDLE,
            // FRUSTUM, TIP.
            if (i >= 2) level.setBlock(pos.below(2), icicle(
                    i == 2 ? SpeleothemThickness.BASE : SpeleothemThickness.MIDDLE), 2);
            if (i >= 1) level.setBlock(pos.below(), icicle(SpeleothemThickness.FRUSTUM), 2);
            level.setBlock(pos, icicle(SpeleothemThickness.TIP), 2);
            pos.move(Direction.UP);
        }
        return true;
    }

    /**
     * Builds an ICICLE state pointing up with the given thickness. The flag 2 in the setBlock
     * calls sends each change to clients.
     */
    private static BlockState icicle(SpeleothemThickness thickness) {
        return ModBlocks.ICICLE.get().defaultBlockState()
                .setValue(SpeleothemBlock.TIP_DIRECTION, Direction.UP)
                .setValue(SpeleothemBlock.THICKNESS, thickness);
    }
}
