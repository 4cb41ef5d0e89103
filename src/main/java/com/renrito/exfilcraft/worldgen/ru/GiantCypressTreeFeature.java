package com.renrito.exfilcraft.worldgen.ru;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * A giant cypress: a tall trunk ringed by buttresses, with limbs ending in foliage
 * pads and a pad on top of the trunk.
 */
public class GiantCypressTreeFeature extends AbstractCypressFeature {

    private static final int PAD_RADIUS = 3;

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource random = ctx.random();
        RuTreeConfig config = ctx.config();

        // One tree in three gets mossy pads.
        boolean withMoss = random.nextInt(3) == 0;
        int height = config.height(random);

        // Claim the whole space up front.
        BlockPos.MutableBlockPos check = origin.mutable();
        // Only the trunk column, origin to origin + height, is checked. Buttresses, limbs and pads
        // are not, and a failure here places nothing.
        for (int i = 0; i <= height; i++) {
            if (!RuGround.canBuildAt(level, check)) return false;
            check.move(Direction.UP);
        }

        // The trunk and its buttresses, each a column of logs rooted below; the
        // buttresses are capped with moss.
        Map<BlockPos, Integer> buttresses = buttresses(origin, height, random);
        buttresses.forEach((pos, braceTop) -> {
            // Every column, the trunk included, gets a root beneath it.
            placeRoot(level, pos.below(), random, config);
            // A column with top h gets h + 1 logs. The trunk reaches the crown, and a flare column
            // is 2 logs tall.
            for (int h = 0; h <= braceTop; h++) {
                log(level, pos.above(h), random, config, Direction.Axis.Y);
            }
            // The trunk is the only column without moss.
            if (!pos.equals(origin)) capWithMoss(level, pos.above(braceTop), random);
        });

        // The crown is the trunk's top log, so the top pad is centred on it.
        BlockPos crown = origin.above(height);
        pad(level, crown, PAD_RADIUS, withMoss, random, config);

        // Lower limbs start 16 to 9 blocks below the crown, upper ones 8 to 3 below.
        lowerLimbs(level, crown.below(16), withMoss, random, config);
        upperLimbs(level, crown.below(8), withMoss, random, config);

        return true;
    }

    /** The trunk column and the buttress columns around it, each with its height. */
    private static Map<BlockPos, Integer> buttresses(BlockPos origin, int height, RandomSource random) {
        Map<BlockPos, Integer> out = new LinkedHashMap<>();
        out.put(origin, height);
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // Side buttresses are 9 to 13 logs tall.
            out.put(origin.relative(side), random.nextInt(5) + 8);
            // Clockwise from each side reaches a diagonal cell, so the four sides cover all four
            // corners once. They are 4 to 6 logs tall.
            out.put(origin.relative(side).relative(side.getClockWise()), random.nextInt(3) + 3);
            // And one further out for the flare.
            out.put(origin.relative(side, 2), 1);
        }
        return out;
    }

    /** One limb on each side, at a random height above the base. */
    private void lowerLimbs(WorldGenLevel level, BlockPos base, boolean withMoss, RandomSource random, RuTreeConfig config) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            limb(level, base.above(random.nextInt(8)), side, withMoss, random, config);
        }
    }

    /** Two opposite limbs, on a randomly chosen axis. */
    private void upperLimbs(WorldGenLevel level, BlockPos base, boolean withMoss, RandomSource random, RuTreeConfig config) {
        Direction[] pair = random.nextInt(2) == 0
                ? new Direction[] {Direction.NORTH, Direction.SOUTH}
                : new Direction[] {Direction.EAST, Direction.WEST};
        for (Direction side : pair) {
            limb(level, base.above(random.nextInt(6)), side, withMoss, random, config);
        }
    }

    /** A limb going one log outward from the trunk, then a step up and three logs
     *  further out, ending in a foliage pad. */
    private void limb(WorldGenLevel level, BlockPos from, Direction side, boolean withMoss,
                      RandomSource random, RuTreeConfig config) {
        Direction.Axis axis = side.getAxis();
        log(level, from.relative(side), random, config, axis);
        // The outer part starts two cells out and one up, so its logs sit 2, 3 and 4 cells from
        // the trunk.
        BlockPos out = from.relative(side).above().relative(side);
        for (int i = 0; i < 3; i++) {
            log(level, out, random, config, axis);
            // The last pass does not advance, so the pad centres on the final log.
            if (i < 2) out = out.relative(side);
        }
        pad(level, out, PAD_RADIUS, withMoss, random, config);
    }
}
