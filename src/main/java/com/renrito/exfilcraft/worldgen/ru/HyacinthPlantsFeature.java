/*
 * Scatters up to 48 underwater hyacinths on the sea bed around the origin. Each try picks a random
 * column within six blocks on x and z, takes the cell just above the ocean-floor heightmap there,
 * and plants only where that cell is water over a solid top face. Failed tries are skipped, not
 * retried.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A patch of underwater hyacinths: blooms standing on the bed, and flowers lying flat on it, in
 * water-filled cells around the origin.
 */
public class HyacinthPlantsFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * A repeat draw of an already planted cell fails the water check below, so no cell is planted
     * twice.
     */
    private static final int TRIES = 48;
    private static final int SPREAD = 6;

    public HyacinthPlantsFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        int placed = 0;
        for (int i = 0; i < TRIES; i++) {
            // nextInt(13) - 6 spans -6 to 6 inclusive; a draw of 0 lands six blocks to the
            // negative side.
            int dx = random.nextInt(SPREAD * 2 + 1) - SPREAD;
            int dz = random.nextInt(SPREAD * 2 + 1) - SPREAD;
            // The first non-fluid-blocking cell above the sea floor.
            BlockPos pos = level.getHeightmapPos(Heightmap.Types.OCEAN_FLOOR, origin.offset(dx, 0, dz));
            // Air (a floor above sea level), any non-water block, or a bed without a sturdy top
            // face all reject the try.
            if (!level.getBlockState(pos).is(Blocks.WATER)
                    || !level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) {
                continue;
            }
            // Blooms two times in three, flat flowers otherwise.
            BlockState state = random.nextInt(3) != 0
                    ? ModBlocks.HYACINTH_BLOOM.get().defaultBlockState()
                    : ModBlocks.HYACINTH_FLOWERS.get().defaultBlockState()
                            .trySetValue(BlockStateProperties.DOWN, true)
                            .trySetValue(BlockStateProperties.WATERLOGGED, true);
            level.setBlock(pos, state, RuGround.FLAG);
            placed++;
        }
        // True once any one of the tries has planted something.
        return placed > 0;
    }
}
