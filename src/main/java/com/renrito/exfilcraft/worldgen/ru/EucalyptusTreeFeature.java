package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * A eucalyptus: a tall trunk with a partly flared, rooted foot, occasional side branches above
 * the fourth level, and a layered leaf crown around and above the trunk top.
 */
public class EucalyptusTreeFeature extends Feature<RuTreeConfig> {
    public EucalyptusTreeFeature() {
        super(RuTreeConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
        RuTreeConfig config = context.config();
        BlockPos origin = context.origin();
        RandomSource random = context.random();
        WorldGenLevel level = context.level();

        int height = config.height(random);
        BlockPos.MutableBlockPos cursor = origin.mutable();
        // All height + 1 levels are checked before anything is placed, so a blocked column leaves
        // no partial trunk.
        for (int i = 0; i <= height; i++) {
            if (!RuGround.canBuildAt(level, cursor)) {
                return false;
            }
            cursor.move(Direction.UP);
        }

        cursor = origin.mutable();
        for (int i = 0; i <= height; i++) {
            RuGround.placeTrunk(level, cursor, random, config.trunkProvider(), Direction.Axis.Y);
            // Branches come only from level 4 up, each level one time in ten.
            if (i > 3) {
                EucalyptusBranches.maybeGrow(level, cursor, random, config, 10);
            }
            if (i == 0) {
                placeFoot(level, cursor.immutable(), random, config);
            }
            if (i == height) {
                placeCrown(level, cursor.immutable(), random, config);
            }
            cursor.move(Direction.UP);
        }
        return true;
    }

    /** Each side of the base has a one in two chance of a log (sometimes two stacked) with a
     *  root under it; a tap root goes straight down the middle. */
    private void placeFoot(WorldGenLevel level, BlockPos base, RandomSource random, RuTreeConfig config) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // Unlike the cypress flare, each side is skipped half the time, so a foot has zero to
            // four nubs.
            if (random.nextInt(2) != 0) {
                continue;
            }
            BlockPos nub = base.relative(direction);
            placeRoot(level, nub.below(), random, config);
            RuGround.placeTrunk(level, nub, random, config.trunkProvider(), Direction.Axis.Y);
            // A second log has a one-in-two chance on a nub, so one side in four overall.
            if (random.nextInt(2) == 0) {
                RuGround.placeTrunk(level, nub.above(), random, config.trunkProvider(), Direction.Axis.Y);
            }
        }
        placeRoot(level, base.below(), random, config); // tap, straight through the foot
    }

    /** A root straight down, ending in hanging roots where it opens out and stopping where it
     *  may not descend further. */
    private void placeRoot(WorldGenLevel level, BlockPos base, RandomSource random, RuTreeConfig config) {
        // The loop covers length + 1 positions from the base; the mouth check comes first, so an
        // opening gets hanging roots even where descending would be refused.
        int length = random.nextInt(2) + 2; // 2..3 down
        BlockPos.MutableBlockPos cursor = base.mutable();
        for (int i = 0; i <= length; i++) {
            if (RuGround.rootMouth(level, cursor)) {
                level.setBlock(cursor, Blocks.HANGING_ROOTS.defaultBlockState(), 2);
                break;
            }
            if (!RuGround.rootMayDescend(level, cursor)) {
                break;
            }
            RuGround.placeTrunk(level, cursor, random, config.trunkProvider(), Direction.Axis.Y);
            cursor.move(Direction.DOWN);
        }
    }

    /** Layered leaf crown from three above the trunk top down to five below it: a single tip, a
     *  cross, medium, large, medium and small blobs, then a thinning skirt. */
    private void placeCrown(WorldGenLevel level, BlockPos top, RandomSource random, RuTreeConfig config) {
        // Offsets in the trailing comments are relative to the trunk top; arm is two above it, so
        // arm.below(n) sits at 2 - n.
        BlockPos cap = top.above(3);
        leaf(level, cap, random, config); // +3 single

        BlockPos arm = cap.below();
        leaf(level, arm, random, config); // +2 core
        // The north and south cores each have a one-in-two chance of an east and a west filler, so
        // this layer is a cross with up to four corners.
        for (Direction direction : new Direction[]{Direction.NORTH, Direction.SOUTH}) {
            BlockPos core = arm.relative(direction);
            leaf(level, core, random, config);
            if (random.nextInt(2) == 0) {
                leaf(level, core.east(), random, config);
            }
            if (random.nextInt(2) == 0) {
                leaf(level, core.west(), random, config);
            }
        }
        leaf(level, arm.east(), random, config);
        leaf(level, arm.west(), random, config); // +2 wings

        blobMedium(level, arm.below(), random, config); // +1: the shoulders
        blobLarge(level, arm.below(2), random, config); // 0: the body

        blobMedium(level, arm.below(3), random, config); // -1: arms flaring out
        blobSmall(level, arm.below(4), random, config); // -2

        // The skirt has three rings: all four sides at -3 and at -4, and at -5 each side one time
        // in two.
        BlockPos skirt = arm.below(5); // -3: the upper skirt rim
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            leaf(level, skirt.relative(direction), random, config);
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            leaf(level, skirt.below().relative(direction), random, config);
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (random.nextInt(2) == 0) {
                leaf(level, skirt.below(2).relative(direction), random, config);
            }
        }
    }

    /**
     * Medium plus the ring at distance 3 and the (2, 2) corners: a 7x7 square less its four
     * corners, 45 blocks. Each (2, 2) corner is placed twice, once from each adjacent side.
     */
    private void blobLarge(WorldGenLevel level, BlockPos centre, RandomSource random, RuTreeConfig config) {
        blobMedium(level, centre, random, config);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            leaf(level, centre.relative(direction, 3), random, config);
            for (Direction side : new Direction[]{direction.getClockWise(), direction.getCounterClockWise()}) {
                leaf(level, centre.relative(direction, 2).relative(side, 2), random, config);
                leaf(level, centre.relative(direction, 3).relative(side), random, config);
                leaf(level, centre.relative(direction, 3).relative(side, 2), random, config);
            }
        }
    }

    /**
     * Small plus the (2, ±1) blocks: a 5x5 square less its four corners, 21 blocks.
     */
    private void blobMedium(WorldGenLevel level, BlockPos centre, RandomSource random, RuTreeConfig config) {
        blobSmall(level, centre, random, config);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            leaf(level, centre.relative(direction, 2).relative(direction.getClockWise()), random, config);
            leaf(level, centre.relative(direction, 2).relative(direction.getCounterClockWise()), random, config);
        }
    }

    /**
     * Every block within two steps of the centre: a 13-block diamond. Side plus clockwise reaches
     * each (1, 1) corner exactly once.
     */
    private void blobSmall(WorldGenLevel level, BlockPos centre, RandomSource random, RuTreeConfig config) {
        leaf(level, centre, random, config);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            leaf(level, centre.relative(direction), random, config);
            leaf(level, centre.relative(direction, 2), random, config);
            leaf(level, centre.relative(direction).relative(direction.getClockWise()), random, config);
        }
    }

    /** Places one leaf from the config's foliage provider. */
    private void leaf(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        RuGround.placeLeaf(level, pos, random, config.foliageProvider());
    }
}
