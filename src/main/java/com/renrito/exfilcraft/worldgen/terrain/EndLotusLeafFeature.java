/*
 * Looks for water below the origin and puts a lotus pad at its surface, for origins at height 10
 * or more.
 */
package com.renrito.exfilcraft.worldgen.terrain;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Places a lotus pad at the water surface above the water found below the origin.
 */
public class EndLotusLeafFeature extends EndTerrainFeature {
    /**
     * The feature is placed at the origin itself, with no offset.
     */
    @Override
    protected BlockPos anchor(WorldGenLevel level, BlockPos origin, RandomSource random) {
        return origin;
    }

    @Override
    protected boolean eligible(WorldGenLevel level, BlockPos origin) {
        return origin.getY() >= 10;
    }

    @Override
    protected boolean build(WorldGenLevel level, BlockPos origin, RandomSource random, BoundingBox bounds) {
        BlockPos waterline = EndLotusWater.waterline(level, origin);

        // Fails when no waterline is found or when growPad returns false.
        return waterline != null && ModBlocks.END_LOTUS_SEED.get().growPad(level, waterline, bounds);
    }
}
