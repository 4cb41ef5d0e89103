/*
 * Provides a static helper that a trunk-building loop calls once per level. On a one-in-oneIn roll
 * it adds a sideways branch block and four leaves around the branch's end, taking block states
 * from the tree config's providers.
 */
package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Occasional side branches out of a eucalyptus trunk: a branch block in a random horizontal
 * direction with leaves around its end.
 */
final class EucalyptusBranches {
    private EucalyptusBranches() {
    }

    /**
     * oneIn must be positive, because RandomSource.nextInt rejects zero or less. The eucalyptus
     * passes 10, so about one level in ten branches.
     */
    static void maybeGrow(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config, int oneIn) {
        if (random.nextInt(oneIn) != 0) {
            return;
        }
        Direction side = switch (random.nextInt(4)) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.EAST;
            default -> Direction.WEST;
        };
        BlockPos arm = pos.relative(side);
        if (!level.isOutsideBuildHeight(arm) && level.getBlockState(arm).canBeReplaced()) {
            // The branch state is drawn from the provider at the trunk position, not the arm. Axis
            // and facing are applied only where the state has those properties.
            BlockState state = config.branchProvider().getState(level, random, pos)
                    .trySetValue(BlockStateProperties.AXIS, side.getAxis())
                    .trySetValue(BlockStateProperties.HORIZONTAL_FACING, side);
            level.setBlock(arm, state, 2);
        }
        // These leaves are placed even when the branch block was skipped. The leaf at
        // pos.relative(side, 2) is the cell just beyond the arm.
        RuGround.placeLeaf(level, arm.above(), random, config.foliageProvider());
        RuGround.placeLeaf(level, pos.relative(side, 2), random, config.foliageProvider());
        RuGround.placeLeaf(level, arm.relative(side.getClockWise()), random, config.foliageProvider());
        RuGround.placeLeaf(level, arm.relative(side.getCounterClockWise()), random, config.foliageProvider());
    }
}
