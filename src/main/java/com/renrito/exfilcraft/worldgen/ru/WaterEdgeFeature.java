package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Water edges: in the origin's chunk, soil at the surface that borders water becomes a sandy
 * bank, with gravel one time in four.
 */
public class WaterEdgeFeature extends Feature<NoneFeatureConfiguration> {

    public WaterEdgeFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        boolean changed = false;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                BlockPos top = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, new BlockPos(baseX + dx, 0, baseZ + dz)).below();
                BlockState state = level.getBlockState(top);
                if (!state.is(BlockTags.DIRT) || !bordersWater(level, top)) {
                    continue;
                }
                BlockState bank = (random.nextInt(4) == 0 ? Blocks.GRAVEL : Blocks.SAND).defaultBlockState();
                level.setBlock(top, bank, RuGround.FLAG);
                // Plants on the old soil would float on sand, so they are cleared.
                if (level.getBlockState(top.above()).canBeReplaced() && !level.isWaterAt(top.above())) {
                    level.setBlock(top.above(), Blocks.AIR.defaultBlockState(), RuGround.FLAG);
                }
                changed = true;
            }
        }
        return changed;
    }

    /** Water beside the block, or one block up beside it, counts as the edge. */
    private static boolean bordersWater(WorldGenLevel level, BlockPos pos) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos side = pos.relative(dir);
            if (level.isWaterAt(side) || level.isWaterAt(side.above())) {
                return true;
            }
        }
        return false;
    }
}
