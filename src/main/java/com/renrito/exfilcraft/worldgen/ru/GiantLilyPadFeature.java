/*
 * Places a giant lily pad as one block per quarter from GiantLilyPadBlock.quarters(), each in the
 * cell that cellOf gives for the origin and that quarter. A first pass checks every cell and a
 * second pass writes them, so a failed check leaves the world untouched.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.block.GiantLilyPadBlock;
import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.Fluids;

public class GiantLilyPadFeature extends Feature<NoneFeatureConfiguration> {

    public GiantLilyPadFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();

        // Every quarter needs water below and a free cell above. If any doesn't fit,
        // nothing is placed.
        for (Direction quarter : GiantLilyPadBlock.quarters()) {
            BlockPos pos = GiantLilyPadBlock.cellOf(origin, quarter);
            // The fluid below must be water and the cell itself must be air. Any other block in
            // the cell, even a replaceable plant, rejects the spot.
            if (!level.getFluidState(pos.below()).is(Fluids.WATER) || !level.getBlockState(pos).isAir()) {
                return false;
            }
        }

        BlockState pad = ModBlocks.GIANT_LILY_PAD.get().defaultBlockState();
        for (Direction quarter : GiantLilyPadBlock.quarters()) {
            // Each cell stores its own quarter in FACING. UPDATE_CLIENTS sends the change to
            // clients without a neighbour-update flag.
            level.setBlock(GiantLilyPadBlock.cellOf(origin, quarter),
                    pad.setValue(GiantLilyPadBlock.FACING, quarter), Block.UPDATE_CLIENTS);
        }
        return true;
    }
}
