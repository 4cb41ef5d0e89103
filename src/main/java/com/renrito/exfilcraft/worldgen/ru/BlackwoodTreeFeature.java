/*
 * Grows a tall tree from the origin: it first checks that every cell of the trunk column can be
 * built on, and only then stacks trunk blocks upward. It adds occasional side stubs, a root at the
 * base and a layered crown at the top. The crown is a leaf cap plus tiers that step down from the
 * top, each pushing horizontal trunk arms out in the four compass directions and ending them in
 * leaf blobs. Every block goes through RuGround helpers with the config's trunk and foliage
 * providers. All shapes draw from the one RandomSource, so the call order fixes the result for a
 * given seed.
 */
package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public class BlackwoodTreeFeature extends Feature<RuTreeConfig> {

    public BlackwoodTreeFeature() {
        super(RuTreeConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
        RuTreeConfig config = context.config();
        BlockPos origin = context.origin();
        RandomSource random = context.random();
        WorldGenLevel level = context.level();
        // The trunk spans layers 0 to height inclusive, so a height of 20 gives 21 trunk blocks,
        // and both loops below must use the same bound.
        int height = config.height(random);

        BlockPos.MutableBlockPos probe = origin.mutable();
        // The whole column is checked before anything is placed, so a failed check returns false
        // with the level untouched.
        for (int y = 0; y <= height; y++) {
            if (!RuGround.canBuildAt(level, probe)) return false;
            probe.move(Direction.UP);
        }

        BlockPos.MutableBlockPos cursor = origin.mutable();
        for (int y = 0; y <= height; y++) {
            RuGround.placeTrunk(level, cursor, random, config.trunkProvider(), Direction.Axis.Y);
            // Stubs start at the third layer, and each layer from there gets a one-in-ten chance
            // of one inside placeBranchStub.
            if (y > 1) {
                placeBranchStub(level, cursor.immutable(), random, config);
            }
            if (y == 0) {
                placeRoot(level, cursor, random, config);
            }
            // The crown is anchored on the last trunk block, and its tiers are measured downward
            // from this point.
            if (y == height) {
                placeCrown(level, cursor.immutable(), random, config);
            }
            cursor.move(Direction.UP);
        }
        return true;
    }

    /**
     * Tiers sit 6, 9 and 12 blocks below the top with arms of one, two and three blocks. A second
     * three-block tier 15 below is added one time in three.
     */
    private void placeCrown(WorldGenLevel level, BlockPos top, RandomSource random, RuTreeConfig config) {
        placeCap(level, top, random, config);
        placeShortTier(level, top.below(6), random, config);
        placeLongTier(level, top.below(9), random, config);
        placeExtraLongTier(level, top.below(12), random, config);
        if (random.nextInt(3) == 0) placeExtraLongTier(level, top.below(15), random, config);
    }

    /**
     * One of two leaf caps is chosen with equal odds. Then a ring three below the top gets four
     * one-block horizontal arms, each lying along its own direction's axis, with leaves filling
     * out to two blocks from the trunk.
     */
    private void placeCap(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        BlockPos ring = pos.below(3);
        if (random.nextInt(2) == 0) {
            leaf(level, pos, random, config);
            for (Direction d : Direction.Plane.HORIZONTAL) leaf(level, pos.relative(d), random, config);
            leaf(level, pos.above(), random, config);
            leaf(level, pos.above(2), random, config);
            for (Direction d : Direction.Plane.HORIZONTAL) leaf(level, pos.below(2).relative(d), random, config);
        } else {
            leaf(level, pos.above(), random, config);
            for (Direction d : Direction.Plane.HORIZONTAL) leaf(level, pos.above().relative(d), random, config);
            leaf(level, pos.above(2), random, config);
            leaf(level, pos.above(3), random, config);
            for (Direction d : Direction.Plane.HORIZONTAL) {
                leaf(level, pos.below().relative(d), random, config);
                leaf(level, pos.below(2).relative(d), random, config);
            }
        }
        leaf(level, ring, random, config);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            RuGround.placeTrunk(level, ring.relative(d), random, config.trunkProvider(), d.getAxis());
            leaf(level, ring.relative(d).relative(d.getClockWise()), random, config);
            leaf(level, ring.relative(d, 2), random, config);
            leaf(level, ring.relative(d, 2).relative(d.getClockWise()), random, config);
            leaf(level, ring.relative(d, 2).relative(d.getCounterClockWise()), random, config);
        }
    }

    /**
     * Each arm is a single block beside the trunk, and the blob is centred on it.
     */
    private void placeShortTier(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            RuGround.placeTrunk(level, pos.relative(d), random, config.trunkProvider(), d.getAxis());
            placeBlob(level, pos.relative(d), d, random, config);
        }
    }

    /**
     * Arms are two blocks long, with the blob centred on the outer block and a three-layer leaf
     * sleeve hugging the trunk.
     */
    private void placeLongTier(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        placeSleeve(level, pos, random, config);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            RuGround.placeTrunk(level, pos.relative(d), random, config.trunkProvider(), d.getAxis());
            RuGround.placeTrunk(level, pos.relative(d, 2), random, config.trunkProvider(), d.getAxis());
            placeBlob(level, pos.relative(d, 2), d, random, config);
        }
    }

    /**
     * Besides three-block arms, each direction also gets a log one layer lower, directly under the
     * arm's first block.
     */
    private void placeExtraLongTier(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        placeSleeve(level, pos, random, config);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            RuGround.placeTrunk(level, pos.below().relative(d), random, config.trunkProvider(), d.getAxis());
            for (int i = 1; i <= 3; i++) {
                RuGround.placeTrunk(level, pos.relative(d, i), random, config.trunkProvider(), d.getAxis());
            }
            placeBlob(level, pos.relative(d, 3), d, random, config);
        }
    }

    /**
     * The north and south faces also add their two corner cells, so each of the three layers fills
     * all eight cells around the trunk.
     */
    private void placeSleeve(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        for (int y = 0; y <= 2; y++) {
            BlockPos layer = pos.above(y);
            for (Direction d : Direction.Plane.HORIZONTAL) {
                leaf(level, layer.relative(d), random, config);
                if (d.getAxis() == Direction.Axis.Z) {
                    leaf(level, layer.relative(d).relative(d.getClockWise()), random, config);
                    leaf(level, layer.relative(d).relative(d.getCounterClockWise()), random, config);
                }
            }
        }
    }

    /**
     * Builds a leaf lump around an arm end pointing outward: a three-wide row one step back,
     * five-wide rows at the end and one step out, a three-wide tip two steps out, and seven leaves
     * above.
     */
    private void placeBlob(WorldGenLevel level, BlockPos pos, Direction out, RandomSource random, RuTreeConfig config) {
        Direction side = out.getClockWise();
        BlockPos back = pos.relative(out.getOpposite());
        leaf(level, back, random, config);
        leaf(level, back.relative(side), random, config);
        leaf(level, back.relative(side.getOpposite()), random, config);
        for (int step = 0; step <= 1; step++) {
            BlockPos row = pos.relative(out, step);
            leaf(level, row, random, config);
            for (int lateral = 1; lateral <= 2; lateral++) {
                leaf(level, row.relative(side, lateral), random, config);
                leaf(level, row.relative(side.getOpposite(), lateral), random, config);
            }
        }
        BlockPos tip = pos.relative(out, 2);
        leaf(level, tip, random, config);
        leaf(level, tip.relative(side), random, config);
        leaf(level, tip.relative(side.getOpposite()), random, config);
        leaf(level, pos.above(), random, config);
        leaf(level, pos.above(2), random, config);
        leaf(level, pos.above().relative(side), random, config);
        leaf(level, pos.above().relative(side.getOpposite()), random, config);
        leaf(level, pos.above().relative(out), random, config);
        leaf(level, pos.above().relative(out).relative(side), random, config);
        leaf(level, pos.above().relative(out).relative(side.getOpposite()), random, config);
    }

    private void placeBranchStub(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        // Nine calls in ten return here after a single draw. The direction draw happens only for
        // the rest, with each of the four directions equally likely.
        if (random.nextInt(10) != 0) return;
        Direction d = switch (random.nextInt(4)) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.EAST;
            default -> Direction.WEST;
        };
        BlockPos stub = pos.relative(d);
        // The stub log is placed only when its cell is replaceable and within build height, but
        // the four leaves around it are attempted either way.
        if (level.getBlockState(stub).canBeReplaced() && !level.isOutsideBuildHeight(stub)) {
            RuGround.placeTrunk(level, stub, random, config.trunkProvider(), d.getAxis());
        }
        leaf(level, stub.above(), random, config);
        leaf(level, stub.relative(d), random, config);
        leaf(level, stub.relative(d.getClockWise()), random, config);
        leaf(level, stub.relative(d.getCounterClockWise()), random, config);
    }

    private void placeRoot(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        // Depth is 2 or 3, and the inclusive loop covers depth plus one cells from the base down,
        // so at most four cells.
        int depth = random.nextInt(2) + 2;
        BlockPos.MutableBlockPos probe = pos.mutable();
        for (int y = 0; y <= depth; y++) {
            // A root mouth ends the root with one hanging-roots block, written with flag 2 so
            // clients are told but neighbours are not updated. Otherwise the root stops where
            // rootMayDescend refuses, or else grows one trunk block and moves down.
            if (RuGround.rootMouth(level, probe)) {
                level.setBlock(probe, Blocks.HANGING_ROOTS.defaultBlockState(), 2);
                return;
            }
            if (!RuGround.rootMayDescend(level, probe)) return;
            RuGround.placeTrunk(level, probe, random, config.trunkProvider(), Direction.Axis.Y);
            probe.move(Direction.DOWN);
        }
    }

    /**
     * Wraps RuGround.placeLeaf with the config's foliage provider so the shape code passes only a
     * position.
     */
    private void leaf(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        RuGround.placeLeaf(level, pos, random, config.foliageProvider());
    }
}
