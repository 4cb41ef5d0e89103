/*
 * Grows a small Socotra tree from the origin: a vertical trunk of two or three logs, a fork log,
 * four one-block horizontal limbs and one upward tip. Each of the five tips gets a leaf parasol.
 * place moves a mutable cursor up the trunk, then builds the limbs and tips as offsets from the
 * saved fork position. It refuses only when RuGround.canBuildAt rejects the origin.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A small Socotra tree: a short trunk that forks into four horizontal limbs
 * and a central crown, each topped by a small parasol of leaves.
 */
public class SmallSocotraTreeFeature extends Feature<NoneFeatureConfiguration> {

    public SmallSocotraTreeFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource random = ctx.random();

        if (!RuGround.canBuildAt(level, origin)) {
            return false;
        }

        // With the optional segment the fork sits at origin+3, otherwise at origin+2; the center
        // tip is always one block above the fork.
        BlockPos.MutableBlockPos cursor = origin.mutable();

        // One time in three, an extra lower trunk segment
        if (random.nextInt(3) == 0) {
            placeLog(level, cursor, Direction.Axis.Y);
            cursor.move(Direction.UP);
        }

        // Upper trunk segments
        placeLog(level, cursor, Direction.Axis.Y);
        cursor.move(Direction.UP);

        placeLog(level, cursor, Direction.Axis.Y);
        cursor.move(Direction.UP);

        // The fork
        BlockPos fork = cursor.immutable();
        // The fork log is placed without moving the cursor, so the limbs and center tip are
        // offsets from this saved position.
        placeLog(level, fork, Direction.Axis.Y);

        // Stretch four branching portions horizontally
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos tip = fork.relative(dir);
            // Each limb takes its own direction's axis, so north and south limbs are Z-aligned and
            // east and west limbs are X-aligned.
            placeLog(level, tip, dir.getAxis());
            placeParasol(level, tip, random);
        }
        // The center branching portion
        BlockPos tip = fork.above();
        placeLog(level, tip, Direction.Axis.Y);
        placeParasol(level, tip, random);

        return true;
    }

    /**
     * Lays a 3x3 ring of eight leaves around the tip log at its own level. One level up it lays a
     * plus of five leaves, and each of the four upper corners is added on its own 1-in-4 roll.
     * placeLeaf skips ring cells that hit a block that cannot be replaced, such as the fork log
     * just west of the east limb tip.
     */
    private static void placeParasol(WorldGenLevel level, BlockPos tipLog, RandomSource random) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            placeLeaf(level, tipLog.relative(dir));
        }
        placeLeaf(level, tipLog.north().east());
        placeLeaf(level, tipLog.north().west());
        placeLeaf(level, tipLog.south().east());
        placeLeaf(level, tipLog.south().west());

        BlockPos top = tipLog.above();
        placeLeaf(level, top);
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            placeLeaf(level, top.relative(dir));
        }
        if (random.nextInt(4) == 0) {
            placeLeaf(level, top.north().east());
        }
        if (random.nextInt(4) == 0) {
            placeLeaf(level, top.north().west());
        }
        if (random.nextInt(4) == 0) {
            placeLeaf(level, top.south().east());
        }
        if (random.nextInt(4) == 0) {
            placeLeaf(level, top.south().west());
        }
    }

    /**
     * Places nothing outside the build height or on a block that is not replaceable. When
     * RuGround.convertGrass reports true for the position, no log is set there, and only
     * convertGrassBelow runs. Flag 2 sends the change to clients without neighbour updates.
     */
    private static void placeLog(WorldGenLevel level, BlockPos pos, Direction.Axis axis) {
        if (level.isOutsideBuildHeight(pos)) {
            return;
        }
        if (RuGround.convertGrass(level, pos)) {
            RuGround.convertGrassBelow(level, pos);
            return;
        }
        if (!RuGround.isReplaceable(level, pos)) {
            return;
        }
        level.setBlock(pos, ModBlocks.SOCOTRA_LOG.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis), 2);
        RuGround.convertGrassBelow(level, pos);
    }

    private static void placeLeaf(WorldGenLevel level, BlockPos pos) {
        if (level.isOutsideBuildHeight(pos) || !level.getBlockState(pos).canBeReplaced()) {
            return;
        }
        BlockState state = ModBlocks.SOCOTRA_LEAVES.get().defaultBlockState();
        // trySetValue sets the distance to 1 only if the block has that property, so a leaves
        // block without it is still placed.
        level.setBlock(pos, state.trySetValue(LeavesBlock.DISTANCE, 1), 2);
    }
}
