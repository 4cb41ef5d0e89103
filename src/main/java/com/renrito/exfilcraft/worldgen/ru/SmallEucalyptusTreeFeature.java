package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * Draws the small eucalyptus: a one-block trunk with occasional side
 * branches, topped by a layered crown of leaf rings with short vines
 * hanging from its widest layer.
 */
public class SmallEucalyptusTreeFeature extends Feature<RuTreeConfig> {

    public SmallEucalyptusTreeFeature() {
        super(RuTreeConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
        RuTreeConfig config = context.config();
        BlockPos root = context.origin();
        RandomSource random = context.random();
        WorldGenLevel level = context.level();
        int trunkHeight = config.height(random);

        BlockPos.MutableBlockPos trunkPos = root.mutable();
        // Every trunk position is checked before anything is placed, so a refused tree leaves the
        // world untouched. The bound is inclusive: a height of 5 checks six blocks, root to root +
        // 5.
        for (int i = 0; i <= trunkHeight; i++) {
            if (!RuGround.canBuildAt(level, trunkPos)) {
                return false;
            }
            trunkPos.move(Direction.UP);
        }

        // Start again from the root, since the check loop left trunkPos above the top.
        trunkPos = root.mutable();
        for (int i = 0; i <= trunkHeight; i++) {
            placeTrunk(level, trunkPos, random, config);
            if (i > 3) {
                // side branches may grow from the fifth trunk block upwards
                EucalyptusBranches.maybeGrow(level, trunkPos, random, config, 8);
            }
            if (i == trunkHeight) {
                // An immutable copy, because trunkPos keeps moving up after this call.
                placeCrown(level, trunkPos.immutable(), random, config);
            }
            trunkPos.move(Direction.UP);
        }
        return true;
    }

    /**
     * Draws a trunk block and turns the grass under it into the matching
     * soil: peat grass to peat dirt, silt grass to silt podzol, grass to dirt.
     */
    private void placeTrunk(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        // Out of build height the soil below is left alone as well.
        if (level.isOutsideBuildHeight(pos)) {
            return;
        }
        // The soil swap below runs whether or not a trunk block was set here.
        if (!RuGround.convertGrass(level, pos) && RuGround.isReplaceable(level, pos)) {
            level.setBlock(pos, config.trunkProvider().getState(level, random, pos), Block.UPDATE_CLIENTS);
        }

        BlockPos below = pos.below();
        BlockState soil = level.getBlockState(below);
        if (soil.is(ModBlocks.PEAT_GRASS_BLOCK.get())) {
            level.setBlock(below, ModBlocks.PEAT_DIRT.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        } else if (soil.is(ModBlocks.SILT_GRASS_BLOCK.get())) {
            level.setBlock(below, ModBlocks.SILT_PODZOL.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        } else if (soil.is(Blocks.GRASS_BLOCK)) {
            level.setBlock(below, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Stacks leaf layers from three blocks below the trunk top upwards:
     * plus-shaped and ringed layers, widest in the middle, and a two-leaf
     * cap on top.
     */
    private void placeCrown(WorldGenLevel level, BlockPos top, RandomSource random, RuTreeConfig config) {
        // Layers run from three below the top to six above it, ten in all, so the lowest four sit
        // around the top four trunk blocks.
        BlockPos centre = top.below(3);
        // the bottom plus, with nothing out at the corners
        plus(level, centre, random, config);
        // ring with each corner at a 1 in 3 chance
        ring(level, centre.above(), random, config, 3);
        // full ring, all corners
        ring(level, centre.above(2), random, config, 0);
        // the widest layer, with vines hanging off its rim
        wideRing(level, centre.above(3), random, config);
        // narrow out again towards the top
        ring(level, centre.above(4), random, config, 0);
        ring(level, centre.above(5), random, config, 3);
        plus(level, centre.above(6), random, config);
        plus(level, centre.above(7), random, config);
        // a two-leaf cap over the top
        leaf(level, centre.above(8), random, config);
        leaf(level, centre.above(9), random, config);
    }

    /**
     * A full ring plus, on each side, a three-leaf row two blocks out from
     * the centre, with vines hanging from the positions just beyond that row.
     */
    private void wideRing(WorldGenLevel level, BlockPos centre, RandomSource random, RuTreeConfig config) {
        ring(level, centre, random, config, 0);
        // Together with the ring this fills a 5 by 5 square missing only its four corners; the
        // vines form three-wide rows one block further out.
        for (Direction face : Direction.Plane.HORIZONTAL) {
            Direction side = face.getClockWise();
            BlockPos arm = centre.relative(face, 2);
            leaf(level, arm, random, config);
            leaf(level, arm.relative(side), random, config);
            leaf(level, arm.relative(side.getOpposite()), random, config);
            // vines one block beyond the outer row, attached towards the crown
            BooleanProperty vineDirection = VineBlock.getPropertyForFace(face.getOpposite());
            BlockPos beyond = centre.relative(face, 3);
            hangVine(level, beyond, random, vineDirection);
            hangVine(level, beyond.relative(side), random, vineDirection);
            hangVine(level, beyond.relative(side.getOpposite()), random, vineDirection);
        }
    }

    /**
     * The centre and its four flat neighbours, plus the diagonals: each
     * with a {@code 1 in cornerOneIn} chance, or always when
     * {@code cornerOneIn} is zero or less.
     */
    private void ring(WorldGenLevel level, BlockPos centre, RandomSource random, RuTreeConfig config, int cornerOneIn) {
        plus(level, centre, random, config);
        for (Direction face : Direction.Plane.HORIZONTAL) {
            // A zero or negative value skips the draw, which keeps nextInt away from a
            // non-positive bound and leaves the random sequence unchanged for full rings.
            if (cornerOneIn > 0 && random.nextInt(cornerOneIn) != 0) {
                continue;
            }
            leaf(level, centre.relative(face).relative(face.getClockWise()), random, config);
        }
    }

    /** The centre and its four flat neighbours. */
    private void plus(WorldGenLevel level, BlockPos centre, RandomSource random, RuTreeConfig config) {
        leaf(level, centre, random, config);
        for (Direction face : Direction.Plane.HORIZONTAL) {
            leaf(level, centre.relative(face), random, config);
        }
    }

    /**
     * With a 2 in 3 chance, hangs a vine at {@code start} and extends it
     * down through air by three to five more blocks.
     */
    private void hangVine(WorldGenLevel level, BlockPos start, RandomSource random, BooleanProperty face) {
        // The 1 in 3 skip is drawn before the spot is checked, so each call uses one random value
        // even when nothing is placed.
        if (random.nextInt(3) == 0) {
            return;
        }
        BlockState vine = Blocks.VINE.defaultBlockState().setValue(face, true);
        if (level.isOutsideBuildHeight(start) || !level.getBlockState(start).canBeReplaced()) {
            return;
        }
        level.setBlock(start, vine, Block.UPDATE_CLIENTS);
        // Three to five blocks below the start, so a full vine is four to six blocks long.
        int length = random.nextInt(3) + 3;
        BlockPos cursor = start.below();
        // Stops at the first non-air block, so leaves or ground underneath are never replaced and
        // the vine can end short.
        while (length > 0 && level.getBlockState(cursor).isAir()) {
            level.setBlock(cursor, vine, Block.UPDATE_CLIENTS);
            cursor = cursor.below();
            length--;
        }
    }

    private void leaf(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        RuGround.placeLeaf(level, pos, random, config.foliageProvider());
    }
}
