/*
 * Static building blocks for the brim willow. Every write goes through set, which writes with flag
 * 2 only when the cell lies in the given bounding box, within build height and is replaceable per
 * RuGround. Each shape can therefore be drawn without its own checks, and cells that fail them are
 * silently dropped. Leaves are made persistent, logs carry the axis they run along, and the magma
 * log type doubles as the marker that crowded looks for.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

final class BrimWillowParts {

    /**
     * Branches run out to four blocks from the trunk, and their canopy sits on the fourth.
     */
    private static final int BRANCH_REACH = 4;
    /**
     * Upper bound for the random drape length, giving one to three leaves above each drape start.
     */
    private static final int DRAPE_SPAN = 3;

    private BrimWillowParts() {}

    static void set(WorldGenLevel level, BoundingBox bounds, BlockPos pos, BlockState state) {
        if (bounds.isInside(pos) && !level.isOutsideBuildHeight(pos) && RuGround.isReplaceable(level, pos)) {
            level.setBlock(pos, state, 2);
        }
    }

    static void log(WorldGenLevel level, BoundingBox bounds, BlockPos pos, Direction.Axis axis) {
        set(level, bounds, pos, ModBlocks.BRIMWOOD_LOG.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis));
    }

    static void magmaLog(WorldGenLevel level, BoundingBox bounds, BlockPos pos) {
        set(level, bounds, pos, ModBlocks.BRIMWOOD_LOG_MAGMA.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y));
    }

    static void leaves(WorldGenLevel level, BoundingBox bounds, BlockPos pos) {
        set(level, bounds, pos,
                ModBlocks.BRIMWOOD_LEAVES.get().defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
    }

    /**
     * Tests only the block directly below the origin, and any one of the listed blocks or tags is
     * enough.
     */
    static boolean groundOk(WorldGenLevel level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        return below.is(ModBlocks.BRIMSPROUT_NYLIUM.get())
                || below.is(Blocks.SCULK)
                || below.is(BlockTags.NYLIUM)
                || below.is(BlockTags.SUBSTRATE_OVERWORLD)
                || below.is(ModTags.Blocks.RU_NETHER_SAPLING_PLANTABLE);
    }

    /**
     * Looks one to reach blocks out along each horizontal direction and at the four diagonal
     * neighbours, so with reach 2 that is twelve cells. Only magma logs count, which the feature
     * places in a trunk's lowest layers, so this keeps willow bases apart.
     */
    static boolean crowded(WorldGenLevel level, BlockPos pos, int reach) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            for (int i = 1; i <= reach; i++) {
                if (isMagmaLog(level, pos.relative(d, i))) return true;
            }
            if (isMagmaLog(level, pos.relative(d).relative(d.getClockWise()))) return true;
        }
        return false;
    }

    private static boolean isMagmaLog(WorldGenLevel level, BlockPos pos) {
        return level.getBlockState(pos).is(ModBlocks.BRIMWOOD_LOG_MAGMA.get());
    }

    /**
     * Leaves fill the cell, the one above and the eight cells around each of those. Drapes then
     * start on the ring two blocks out at the upper layer, twelve cells in all since the ring's
     * corners are skipped.
     */
    static void canopy(WorldGenLevel level, BoundingBox bounds, BlockPos pos, RandomSource random) {
        leaves(level, bounds, pos);
        BlockPos top = pos.above();
        leaves(level, bounds, top);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            leaves(level, bounds, top.relative(d));
            leaves(level, bounds, top.relative(d).relative(d.getClockWise()));
            leaves(level, bounds, pos.relative(d));
            leaves(level, bounds, pos.relative(d).relative(d.getClockWise()));
        }
        for (Direction d : Direction.Plane.HORIZONTAL) {
            Direction turn = d.getClockWise();
            drape(level, bounds, top.relative(d, 2), random);
            drape(level, bounds, top.relative(d, 2).relative(turn), random);
            drape(level, bounds, top.relative(d).relative(turn, 2), random);
        }
    }

    /**
     * Puts a leaf at pos, then stacks one to three more upward, because length is 0 to 2 and the
     * loop is inclusive. It stops at the first cell that is not empty.
     */
    private static void drape(WorldGenLevel level, BoundingBox bounds, BlockPos pos, RandomSource random) {
        leaves(level, bounds, pos);
        int length = random.nextInt(DRAPE_SPAN);
        BlockPos place = pos.above();
        for (int i = 0; i <= length; i++) {
            if (!level.isEmptyBlock(place)) break;
            leaves(level, bounds, place);
            place = place.above();
        }
    }

    /**
     * For each direction whose side cell is replaceable, a log goes beside the trunk and then one
     * layer up at two to four blocks out. Blocked cells are skipped with continue, not break, so a
     * branch can have gaps. The canopy appears only if the cell at distance four passes the
     * replaceable check.
     */
    static void branches(WorldGenLevel level, BoundingBox bounds, BlockPos pos, RandomSource random) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (!RuGround.isReplaceable(level, pos.relative(d))) continue;
            log(level, bounds, pos.relative(d), d.getAxis());
            BlockPos run = pos.above();
            for (int i = 2; i <= BRANCH_REACH; i++) {
                BlockPos cell = run.relative(d, i);
                if (!RuGround.isReplaceable(level, cell)) continue;
                log(level, bounds, cell, d.getAxis());
                if (i == BRANCH_REACH) canopy(level, bounds, cell, random);
            }
        }
    }

    /**
     * Four horizontal logs around the trunk, each lying along its direction's axis.
     */
    static void collar(WorldGenLevel level, BoundingBox bounds, BlockPos pos) {
        for (Direction d : Direction.Plane.HORIZONTAL) log(level, bounds, pos.relative(d), d.getAxis());
    }

    /**
     * A root in a given direction is skipped when the cell two out and four down is empty or the
     * cell beside the trunk is not replaceable. Otherwise a horizontal log may go three out, and a
     * vertical column hangs from the cell two out, one to four blocks deep, stopping at the first
     * cell that is not replaceable.
     */
    static void roots(WorldGenLevel level, BoundingBox bounds, BlockPos pos) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (level.isEmptyBlock(pos.relative(d, 2).below(4))) continue;
            if (!RuGround.isReplaceable(level, pos.relative(d))) continue;
            if (RuGround.isReplaceable(level, pos.relative(d, 3))) {
                log(level, bounds, pos.relative(d, 3), d.getAxis());
            }
            BlockPos foot = pos.relative(d, 2);
            for (int depth = 1; depth <= 4; depth++) {
                BlockPos cell = foot.below(depth);
                if (!RuGround.isReplaceable(level, cell)) break;
                log(level, bounds, cell, Direction.Axis.Y);
            }
        }
    }
}
