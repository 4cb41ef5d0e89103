/*
 * Builds a configured pine with a tiered crown and vines. It first checks every cell of the trunk
 * column with RuGround.canBuildAt and returns false before placing anything if one fails. It then
 * lays the trunk, with an occasional branch stub above the lowest two cells and a root below the
 * origin. Only after the whole trunk is in place does it build the crown, working downward from
 * the top. Every leaf goes through this class's leaf method, which skips cells outside the build
 * height or not replaceable, may hang vines, and clears any vine column beneath the new leaf.
 */
package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public class LushPineTreeFeature extends Feature<RuTreeConfig> {

    public LushPineTreeFeature() {
        super(RuTreeConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        RandomSource random = context.random();
        RuTreeConfig config = context.config();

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
            // Stubs are tried only from the third trunk cell up (i > 1), and each try succeeds one
            // time in ten.
            if (i > 1) {
                placeBranchStub(level, at.immutable(), random, config);
            }
            if (i == 0) {
                placeRoot(level, at.immutable(), random, config);
            }
            at.move(Direction.UP);
        }

        // The top is origin + height, the last trunk log.
        placeCrown(level, origin.above(height), random, config);
        return true;
    }

    /**
     * Tiers sit 6, 9 and 12 below the top. On a 1 in 3 roll the crown reaches further down, with a
     * long tier at 15 and a short tier at 17. Otherwise a short tier at 14 is followed by four
     * bare upright logs at 15, one beside the trunk on each side.
     */
    private void placeCrown(WorldGenLevel level, BlockPos top, RandomSource random, RuTreeConfig config) {
        placeSpire(level, top, random, config);
        shortTier(level, top.below(6), random, config);
        longTier(level, top.below(9), random, config);
        longTier(level, top.below(12), random, config);
        if (random.nextInt(3) == 0) {
            longTier(level, top.below(15), random, config);
            shortTier(level, top.below(17), random, config);
        } else {
            shortTier(level, top.below(14), random, config);
            // sparse, lower arms
            for (Direction side : Direction.Plane.HORIZONTAL) {
                log(level, top.below(15).relative(side), random, config, Direction.Axis.Y);
            }
        }
    }

    /**
     * One of two spire shapes is chosen 50/50. The second starts one block higher and adds an
     * extra plus ring. Both end in the same shoulder three below the top: a leaf on the trunk
     * line, logs on the four sides lying along their axes, four diagonal leaves, and at two out a
     * leaf with one leaf on each side.
     */
    private void placeSpire(WorldGenLevel level, BlockPos top, RandomSource random, RuTreeConfig config) {
        if (random.nextInt(2) == 0) {
            leaf(level, top, random, config);
            plus(level, top, random, config);
            leaf(level, top.above(), random, config);
            leaf(level, top.above(2), random, config);
            plus(level, top.below(2), random, config);
        } else {
            leaf(level, top.above(), random, config);
            plus(level, top.above(), random, config);
            leaf(level, top.above(2), random, config);
            leaf(level, top.above(3), random, config);
            plus(level, top.below(), random, config);
            plus(level, top.below(2), random, config);
        }
        BlockPos shoulder = top.below(3);
        leaf(level, shoulder, random, config);
        for (Direction side : Direction.Plane.HORIZONTAL) {
            log(level, shoulder.relative(side), random, config, side.getAxis());
        }
        leaf(level, shoulder.north().east(), random, config);
        leaf(level, shoulder.north().west(), random, config);
        leaf(level, shoulder.south().east(), random, config);
        leaf(level, shoulder.south().west(), random, config);
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos tip = shoulder.relative(side, 2);
            leaf(level, tip, random, config);
            leaf(level, tip.relative(side.getClockWise()), random, config);
            leaf(level, tip.relative(side.getCounterClockWise()), random, config);
        }
    }

    /**
     * For each side there is one log lying along that side's axis, with a leaf pad built around
     * it.
     */
    private void shortTier(WorldGenLevel level, BlockPos centre, RandomSource random, RuTreeConfig config) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            log(level, centre.relative(side), random, config, side.getAxis());
            pad(level, centre.relative(side), side, random, config);
        }
    }

    /**
     * Three layers, from centre up to centre + 2, each get the eight cells around centre but not
     * centre itself. Then each side gets three logs along its axis: one out and one below, one
     * out, and two out, with a pad at two out.
     */
    private void longTier(WorldGenLevel level, BlockPos centre, RandomSource random, RuTreeConfig config) {
        for (int y = 0; y <= 2; y++) {
            BlockPos layer = centre.above(y);
            for (Direction side : Direction.Plane.HORIZONTAL) {
                leaf(level, layer.relative(side), random, config);
            }
            leaf(level, layer.north().east(), random, config);
            leaf(level, layer.north().west(), random, config);
            leaf(level, layer.south().east(), random, config);
            leaf(level, layer.south().west(), random, config);
        }
        for (Direction side : Direction.Plane.HORIZONTAL) {
            Direction.Axis axis = side.getAxis();
            log(level, centre.relative(side).below(), random, config, axis);
            log(level, centre.relative(side), random, config, axis);
            log(level, centre.relative(side, 2), random, config, axis);
            pad(level, centre.relative(side, 2), side, random, config);
        }
    }

    // long pad fanning from the tip back over the arm heading `out`
    private void pad(WorldGenLevel level, BlockPos tip, Direction out, RandomSource random, RuTreeConfig config) {
        // Each cell is {steps along out, steps across}, where across is the clockwise turn of out.
        // The flat layer is 16 cells in rows -1 to 2, 3, 5, 5 and 3 wide; the upper layer is 6
        // cells, 3 wide in rows 0 and 1; one more leaf goes two above the tip. For example, with
        // out NORTH, cell {2, -1} is two north and one west of the tip.
        Direction across = out.getClockWise();
        int[][] flat = {{-1, 0}, {-1, 1}, {-1, -1}, {0, 0}, {0, 1}, {0, -1}, {0, 2}, {0, -2},
                {1, 0}, {1, 1}, {1, -1}, {1, 2}, {1, -2}, {2, 0}, {2, 1}, {2, -1}};
        for (int[] cell : flat) {
            leaf(level, tip.relative(out, cell[0]).relative(across, cell[1]), random, config);
        }
        int[][] upper = {{0, 0}, {0, 1}, {0, -1}, {1, 0}, {1, 1}, {1, -1}};
        BlockPos above = tip.above();
        for (int[] cell : upper) {
            leaf(level, above.relative(out, cell[0]).relative(across, cell[1]), random, config);
        }
        leaf(level, tip.above(2), random, config);
    }

    // place foliage, then dress it like lush forest canopy: some blocks hang a
    // little vine, and any vine already draping below a fresh block is cleared.
    private void leaf(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        // Out-of-height and solid cells are skipped, so a pad or ring never overwrites blocks that
        // cannot be replaced. After placing the leaf, the loop removes vines straight below it one
        // by one until it meets a block that is not a vine.
        if (level.isOutsideBuildHeight(pos) || !level.getBlockState(pos).canBeReplaced()) {
            return;
        }
        RuGround.placeLeaf(level, pos, random, config.foliageProvider());
        hangVines(level, pos, random);
        BlockPos.MutableBlockPos below = pos.below().mutable();
        while (level.getBlockState(below).is(Blocks.VINE)) {
            level.setBlock(below, Blocks.AIR.defaultBlockState(), 2);
            below.move(Direction.DOWN);
        }
    }

    // sparse vines that cling to this leaf block's open faces and hang downward
    private static void hangVines(WorldGenLevel level, BlockPos pos, RandomSource random) {
        // Each horizontal side gets a vine only on a 25% roll (nextFloat below 0.25), and only if
        // that neighbour is air.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if (random.nextFloat() >= 0.25F) {
                continue;
            }
            BlockPos at = pos.relative(side);
            if (!level.getBlockState(at).isAir()) {
                continue;
            }
            // the vine attaches to its face pointing back at the leaf
            BooleanProperty face;
            // The vine goes on the side opposite the leaf. For example, a vine to the north of the
            // leaf has its SOUTH face set.
            switch (side) {
                case NORTH -> face = VineBlock.SOUTH;
                case SOUTH -> face = VineBlock.NORTH;
                case EAST -> face = VineBlock.WEST;
                default -> face = VineBlock.EAST;
            }
            BlockState vine = Blocks.VINE.defaultBlockState().setValue(face, true);
            level.setBlock(at, vine, 2);
            BlockPos.MutableBlockPos down = at.below().mutable();
            // The same vine state is repeated 2 to 5 blocks further down, stopping early at the
            // first block that is not air.
            for (int i = 2 + random.nextInt(4); i > 0 && level.getBlockState(down).isAir(); i--) {
                level.setBlock(down, vine, 2);
                down.move(Direction.DOWN);
            }
        }
    }

    /**
     * Covers the four horizontal neighbours only; the centre is left to the caller.
     */
    private void plus(WorldGenLevel level, BlockPos centre, RandomSource random, RuTreeConfig config) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            leaf(level, centre.relative(side), random, config);
        }
    }

    private static void log(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config, Direction.Axis axis) {
        RuGround.placeTrunk(level, pos, random, config.trunkProvider(), axis);
    }

    /**
     * Same walk as the Socotra root: depth 4 or 5 gives up to 5 or 6 cells. It ends in hanging
     * roots at a root mouth, or stops when RuGround.rootMayDescend refuses.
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
     * One time in ten, a stub log lies beside the trunk in a random horizontal direction. Leaves
     * go above it, beyond it and on both of its sides.
     */
    private void placeBranchStub(WorldGenLevel level, BlockPos anchor, RandomSource random, RuTreeConfig config) {
        if (random.nextInt(10) != 0) {
            return;
        }
        Direction d = switch (random.nextInt(4)) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.EAST;
            default -> Direction.WEST;
        };
        BlockPos stub = anchor.relative(d);
        log(level, stub, random, config, d.getAxis());
        leaf(level, stub.above(), random, config);
        leaf(level, stub.relative(d), random, config);
        leaf(level, stub.relative(d.getClockWise()), random, config);
        leaf(level, stub.relative(d.getCounterClockWise()), random, config);
    }
}
