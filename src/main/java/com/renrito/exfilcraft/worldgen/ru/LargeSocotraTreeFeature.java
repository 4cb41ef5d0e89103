/*
 * Builds a configured tree whose trunk height, log block and leaf block come from the config.
 * Every cell from the origin up to the height must pass RuGround.canBuildAt; otherwise it returns
 * false with nothing placed. It then lays upright trunk logs, sends a root down from the origin,
 * and at the top builds a crown. The crown is a leaf cluster on the tip plus, for each horizontal
 * direction, arms stepping down from one to five blocks below the top. All placement goes through
 * RuGround.placeTrunk and RuGround.placeLeaf.
 */
package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public class LargeSocotraTreeFeature extends Feature<RuTreeConfig> {

    public LargeSocotraTreeFeature() {
        super(RuTreeConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        RandomSource random = context.random();
        RuTreeConfig config = context.config();

        // The loops run i = 0..height, so the trunk has height + 1 logs.
        int height = config.height(random);

        BlockPos.MutableBlockPos check = origin.mutable();
        for (int i = 0; i <= height; i++) {
            if (!RuGround.canBuildAt(level, check)) {
                return false;
            }
            check.move(Direction.UP);
        }

        BlockPos.MutableBlockPos at = origin.mutable();
        for (int i = 0; i <= height; i++) {
            RuGround.placeTrunk(level, at, random, config.trunkProvider(), Direction.Axis.Y);
            if (i == 0) {
                // The root starts at the origin cell, which has just received a log, and grows
                // downward from there.
                placeRoot(level, at.immutable(), random, config);
            }
            if (i == height) {
                placeCrown(level, at.immutable(), random, config);
            }
            at.move(Direction.UP);
        }
        return true;
    }

    private void placeCrown(WorldGenLevel level, BlockPos top, RandomSource random, RuTreeConfig config) {
        // leaf cluster on the trunk tip
        blob(level, top, random, config);
        // The side is the clockwise turn of the arm direction, so every offset below rotates with
        // it. All four arms are the same shape turned a quarter each time.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            Direction.Axis along = d.getAxis();
            Direction side = d.getClockWise();

            // tier 1: two logs straight out, leaves on the end
            BlockPos tier1 = top.below();
            // Tier 1 is one below the top: logs 1 and 2 out along the arm, with leaves at 2 out.
            log(level, step(tier1, d, 1, side, 0), random, config, along);
            log(level, step(tier1, d, 2, side, 0), random, config, along);
            blob(level, step(tier1, d, 2, side, 0), random, config);

            // tier 2: a single log offset to the side, with leaves
            BlockPos tier2 = top.below(2);
            log(level, step(tier2, d, 2, side, 2), random, config, along);
            blob(level, step(tier2, d, 2, side, 2), random, config);

            // tier 3: an offset log, a longer arm with leaves, and a fork to both sides
            BlockPos tier3 = top.below(3);
            // With the side one to the right, this log sits diagonally next to the trunk, one
            // below tier 2.
            log(level, step(tier3, d, 1, side, 1), random, config, along);
            log(level, step(tier3, d, 3, side, 0), random, config, along);
            log(level, step(tier3, d, 4, side, 0), random, config, along);
            blob(level, step(tier3, d, 4, side, 0), random, config);
            // The fork places logs lying along the side's axis 3 out, one to each side (r = 1 and
            // r = -1), each with its own leaf cluster.
            for (int r : new int[]{1, -1}) {
                log(level, step(tier3, d, 3, side, r), random, config, side.getAxis());
                blob(level, step(tier3, d, 3, side, r), random, config);
            }

            // bare logs lower down
            BlockPos tier4 = top.below(4);
            log(level, step(tier4, d, 2, side, 0), random, config, along);
            log(level, step(tier4, d, 3, side, 0), random, config, along);
            // The lowest log is five below the top and one out.
            log(level, step(top.below(5), d, 1, side, 0), random, config, along);
        }
    }

    /**
     * Moves forward along d, then right along side. For example, with d NORTH, side EAST, forward
     * 2 and right 2, the result is two north and two east of base.
     */
    private static BlockPos step(BlockPos base, Direction d, int forward, Direction side, int right) {
        return base.relative(d, forward).relative(side, right);
    }

    /**
     * Fills a 3x3 square at the tip's level: the centre, four sides and four corners. Above it
     * goes a plus shape, and each upper corner is added only on a 1 in 5 roll.
     */
    private void blob(WorldGenLevel level, BlockPos tip, RandomSource random, RuTreeConfig config) {
        leaf(level, tip, random, config);
        for (Direction side : Direction.Plane.HORIZONTAL) {
            leaf(level, tip.relative(side), random, config);
        }
        leaf(level, tip.north().east(), random, config);
        leaf(level, tip.north().west(), random, config);
        leaf(level, tip.south().east(), random, config);
        leaf(level, tip.south().west(), random, config);

        BlockPos above = tip.above();
        leaf(level, above, random, config);
        for (Direction side : Direction.Plane.HORIZONTAL) {
            leaf(level, above.relative(side), random, config);
        }
        if (random.nextInt(5) == 0) {
            leaf(level, above.north().east(), random, config);
        }
        if (random.nextInt(5) == 0) {
            leaf(level, above.north().west(), random, config);
        }
        if (random.nextInt(5) == 0) {
            leaf(level, above.south().east(), random, config);
        }
        if (random.nextInt(5) == 0) {
            leaf(level, above.south().west(), random, config);
        }
    }

    /**
     * Depth is 4 or 5, so the walk visits at most depth + 1 cells going down. It ends with hanging
     * roots, placed with flag 2 so the change is sent to clients without neighbour updates, at the
     * first cell where RuGround.rootMouth is true. It stops with nothing more placed when
     * RuGround.rootMayDescend is false. Otherwise it places a log and moves down.
     */
    private void placeRoot(WorldGenLevel level, BlockPos from, RandomSource random, RuTreeConfig config) {
        int depth = 4 + random.nextInt(2);
        BlockPos.MutableBlockPos at = from.mutable();
        for (int i = 0; i <= depth; i++) {
            if (RuGround.rootMouth(level, at)) {
                level.setBlock(at, Blocks.HANGING_ROOTS.defaultBlockState(), 2);
                return;
            }
            if (!RuGround.rootMayDescend(level, at)) {
                return;
            }
            RuGround.placeTrunk(level, at, random, config.trunkProvider(), Direction.Axis.Y);
            at.move(Direction.DOWN);
        }
    }

    /**
     * Places one trunk-provider block with the given axis.
     */
    private static void log(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config, Direction.Axis axis) {
        RuGround.placeTrunk(level, pos, random, config.trunkProvider(), axis);
    }

    /**
     * Places one foliage-provider block through RuGround.
     */
    private static void leaf(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        RuGround.placeLeaf(level, pos, random, config.foliageProvider());
    }
}
