/*
 * Turns surface dips in the chunk at the origin, plus a one-block border, into water, then
 * resurfaces dry ground away from it with slope blocks. A column's ocean-floor block becomes water
 * when it matches the pool predicate, sits on a wall block, has only air or water in the 3x3 layer
 * above, and has only wall blocks or water in the 3x3 at its own level. The first pass records wet
 * columns in a grid, which buildBanks reads to leave ground next to water alone. Further passes
 * repeat the test while successful placements raise the pass count toward config.depth.
 */
package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public class CarvedLimitedPoolFeature extends Feature<CarvedLimitedPoolConfig> {

    public CarvedLimitedPoolFeature() {
        super(CarvedLimitedPoolConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<CarvedLimitedPoolConfig> context) {
        CarvedLimitedPoolConfig config = context.config();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        BlockPos.MutableBlockPos mut = origin.mutable();
        // The pass count starts at one and each cell turned to water adds one until it reaches
        // config.depth. With depth 3, two successful cells in the first pass already allow three
        // passes.
        int maxDepth = 1;
        for (int pass = 0; pass < maxDepth; pass++) {
            // 16x16 chunk plus a one-block border on each side
            boolean[][] wet = new boolean[18][18];
            for (int i = -1; i < 17; i++) {
                for (int j = -1; j < 17; j++) {
                    BlockPos column = origin.offset(i, 0, j);
                    // Only the first pass also marks columns whose topmost block is already water.
                    if (pass == 0 && level.isWaterAt(level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, column).below())) {
                        wet[i + 1][j + 1] = true;
                    }
                    mut.set(level.getHeightmapPos(Heightmap.Types.OCEAN_FLOOR, column).below());
                    if (config.pool().test(level, mut)
                            && config.wall().test(level, mut.below())
                            && openAbove(level, mut)
                            && walledAround(level, config, mut)) {
                        // Flag 3 updates neighbours and informs clients.
                        level.setBlock(mut, Blocks.WATER.defaultBlockState(), 3);
                        wet[i + 1][j + 1] = true;
                        if (maxDepth < config.depth()) maxDepth++;
                    }
                }
            }
            // Banks are built once, from the first pass's grid, and water added in later passes is
            // not recorded there.
            if (pass == 0) buildBanks(level, config, random, origin, mut, wet);
        }
        return true;
    }

    /**
     * The 3x3 layer directly above the cell must hold only air or water.
     */
    private boolean openAbove(WorldGenLevel level, BlockPos.MutableBlockPos cell) {
        for (BlockPos check : BlockPos.betweenClosed(cell.offset(-1, 1, -1), cell.offset(1, 1, 1))) {
            if (!level.isEmptyBlock(check) && !level.isWaterAt(check)) return false;
        }
        return true;
    }

    /**
     * The cell and its eight neighbours at the same level must each match the wall predicate or be
     * water.
     */
    private boolean walledAround(WorldGenLevel level, CarvedLimitedPoolConfig config, BlockPos.MutableBlockPos cell) {
        for (BlockPos check : BlockPos.betweenClosed(cell.offset(-1, 0, -1), cell.offset(1, 0, 1))) {
            if (!config.wall().test(level, check) && !level.isWaterAt(check)) return false;
        }
        return true;
    }

    /**
     * Only the 16x16 chunk is resurfaced. Each column draws depth as slopeDepth plus one and
     * replaces that many blocks from the topmost down, slopeTop first and slope below, stopping at
     * the first block that fails the wall predicate. A sample of 2 gives one slopeTop block over
     * two slope blocks.
     */
    private void buildBanks(WorldGenLevel level, CarvedLimitedPoolConfig config, RandomSource random,
                            BlockPos origin, BlockPos.MutableBlockPos mut, boolean[][] wet) {
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                if (anyWetAround(wet, i, j)) continue;
                BlockPos column = origin.offset(i, 0, j);
                int depth = config.slopeDepth().sample(random) + 1;
                for (int course = 1; course <= depth; course++) {
                    mut.set(level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, column).below(course));
                    if (!config.wall().test(level, mut)) break;
                    level.setBlock(mut, (course == 1 ? config.slopeTop() : config.slope()).getState(level, random, mut), 3);
                }
            }
        }
    }

    /**
     * Grid indices are shifted by one, so i of 0 with dx of -1 reads the border row and never
     * leaves the 18x18 array.
     */
    private boolean anyWetAround(boolean[][] wet, int i, int j) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (wet[i + 1 + dx][j + 1 + dz]) return true;
            }
        }
        return false;
    }
}
