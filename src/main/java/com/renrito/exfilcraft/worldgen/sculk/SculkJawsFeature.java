/*
 * Turns a single floor block into the mod's SCULK_JAWS block, and only at a strictly checked spot.
 * The origin and the cell above it must both be empty. The floor below the origin must be sculk,
 * deepslate or tuff. The block under that floor must have a sturdy top face. The floor must also
 * lie inside the box GenBounds gives for this origin. Any failed check returns false with nothing
 * changed.
 */
package com.renrito.exfilcraft.worldgen.sculk;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.util.GenBounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Jaws — a ground trap that replaces a sculk, deepslate or tuff floor block
 * beneath two blocks of open air.
 */
public class SculkJawsFeature extends Feature<NoneFeatureConfiguration> {

    public SculkJawsFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();

        if (!level.isEmptyBlock(origin) || !level.isEmptyBlock(origin.above())) return false;

        BlockPos floor = origin.below();
        BlockState beneath = level.getBlockState(floor);
        if (!(beneath.is(Blocks.SCULK) || beneath.is(Blocks.DEEPSLATE) || beneath.is(Blocks.TUFF))) {
            return false;
        }
        // The sturdiness check is made on the top face of the block two below the origin, the one
        // directly under the floor.
        if (!level.getBlockState(floor.below()).isFaceSturdy(level, floor.below(), Direction.UP)) {
            return false;
        }

        BoundingBox box = GenBounds.of(level, origin);
        if (!box.isInside(floor)) return false;

        // UPDATE_CLIENTS sends the change to clients without neighbour updates.
        level.setBlock(floor, ModBlocks.SCULK_JAWS.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        return true;
    }
}
