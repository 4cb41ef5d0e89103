package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.block.JoshuaLeavesBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * Draws the small joshua: a single trunk with branch blocks on its sides
 * at the top and a two-block tall leaf above it.
 */
public class SmallJoshuaTreeFeature extends Feature<RuTreeConfig> {

    public SmallJoshuaTreeFeature() {
        super(RuTreeConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
        RuTreeConfig config = context.config();
        BlockPos root = context.origin();
        RandomSource random = context.random();
        WorldGenLevel level = context.level();
        int trunkHeight = config.height(random);

        // make sure the trunk and the two-block leaf above it have room
        BlockPos.MutableBlockPos trunkPos = root.mutable();
        // The bound is inclusive plus two: a height of 4 checks seven blocks, root to root + 6,
        // all before anything is placed.
        for (int i = 0; i <= trunkHeight + 2; i++) {
            if (!RuGround.canBuildAt(level, trunkPos)) {
                return false;
            }
            trunkPos.move(Direction.UP);
        }

        trunkPos = root.mutable();
        for (int i = 0; i <= trunkHeight; i++) {
            RuGround.placeTrunk(level, trunkPos, random, config.trunkProvider(), null);
            if (i == trunkHeight) {
                placeBeards(level, trunkPos.immutable(), random, config);
                placeLeaves(level, trunkPos.above(), random, config);
            }

            trunkPos.move(Direction.UP);
        }
        return true;
    }

    /**
     * Places a branch block on every horizontal side of the top trunk
     * block where building is allowed, oriented along that side.
     */
    private void placeBeards(WorldGenLevel level, BlockPos tip, RandomSource random, RuTreeConfig config) {
        for (Direction face : Direction.Plane.HORIZONTAL) {
            BlockPos spot = tip.relative(face);
            // A blocked side is only skipped; unlike the trunk check it never refuses the tree.
            if (!RuGround.canBuildAt(level, spot)) {
                continue;
            }
            BlockState branch = config.branchProvider().getState(level, random, tip);
            // trySetValue leaves the state as it is when the block lacks the property, so one
            // chain serves both axis-oriented and facing-oriented branch blocks.
            branch = branch.trySetValue(BlockStateProperties.AXIS, face.getAxis())
                    .trySetValue(BlockStateProperties.HORIZONTAL_FACING, face);
            level.setBlock(spot, branch, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Places the two-block leaf: a lower and an upper half, both marked as
     * natural.
     */
    private void placeLeaves(WorldGenLevel level, BlockPos calyx, RandomSource random, RuTreeConfig config) {
        // only when both halves fit and both spots can be replaced
        if (level.isOutsideBuildHeight(calyx.above())) {
            return;
        }
        // Both spots are checked before either is set, so a lone half is never left behind.
        if (!level.getBlockState(calyx).canBeReplaced() || !level.getBlockState(calyx.above()).canBeReplaced()) {
            return;
        }

        // The provider is asked once per half, each at its own position.
        level.setBlock(calyx, natural(config.foliageProvider().getState(level, random, calyx), DoubleBlockHalf.LOWER),
                Block.UPDATE_CLIENTS);
        level.setBlock(calyx.above(),
                natural(config.foliageProvider().getState(level, random, calyx.above()), DoubleBlockHalf.UPPER),
                Block.UPDATE_CLIENTS);
    }

    private static BlockState natural(BlockState leaf, DoubleBlockHalf half) {
        // A leaf block without NATURAL or HALF is placed as provided rather than failing.
        return leaf.trySetValue(JoshuaLeavesBlock.NATURAL, true).trySetValue(DoublePlantBlock.HALF, half);
    }
}
