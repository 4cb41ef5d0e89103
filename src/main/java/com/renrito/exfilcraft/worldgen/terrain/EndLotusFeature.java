package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Grows an end lotus from the bottom of the water below the origin, if the block under the water is [ModTags.Blocks.END_PLANTABLE].
 */
public class EndLotusFeature extends EndTerrainFeature {
    @Override
    protected BlockPos anchor(WorldGenLevel level, BlockPos origin, RandomSource random) {
        // No surface snap: the origin column itself is searched for water.
        return origin;
    }

    @Override
    protected boolean eligible(WorldGenLevel level, BlockPos origin) {
        // Nothing is placed below height 10.
        return origin.getY() >= 10;
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        // bedTop is the lowest fluid cell, so the seed starts inside the water.
        BlockPos bedTop = EndLotusWater.bedTop(level, origin);

        if (bedTop == null || !level.getBlockState(bedTop.below()).is(ModTags.Blocks.END_PLANTABLE)) {
            // no water found or the bed is not plantable
            return false;
        }

        ModBlocks.END_LOTUS_SEED.get().grow(level, random, bedTop, bounds);

        return true;
    }
}
