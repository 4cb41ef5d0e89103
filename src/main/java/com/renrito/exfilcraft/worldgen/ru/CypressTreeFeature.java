package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * A cypress: a straight trunk with a flared, rooted base, occasional leafy branch stubs up the
 * trunk, a leaf pad on top and four arms at staggered depths below it, each ending in its own
 * pad. About one tree in three is mossy.
 */
public class CypressTreeFeature extends AbstractCypressFeature {
    /** Radius of each leaf pad. */
    private static final int PAD_RADIUS = 2;

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        RandomSource random = context.random();
        RuTreeConfig config = context.config();

        // Drawn once per tree so the top pad and all four arm pads share the same mossiness.
        boolean mossy = random.nextInt(3) == 0;

        int height = config.height(random);
        BlockPos.MutableBlockPos cursor = origin.mutable();
        // All height + 1 levels are checked before anything is placed, so a blocked column leaves
        // no partial trunk; the flare, stubs and crown are not checked here.
        for (int i = 0; i <= height; i++) {
            if (!RuGround.canBuildAt(level, cursor)) {
                return false;
            }
            cursor.move(Direction.UP);
        }

        cursor = origin.mutable();
        for (int i = 0; i <= height; i++) {
            RuGround.placeTrunk(level, cursor, random, config.trunkProvider(), Direction.Axis.Y);
            // Stubs are rolled from level 2 up, each level one time in ten.
            if (i > 1) {
                placeBranchStub(level, cursor.immutable(), random, config);
            }
            if (i == 0) {
                placeFlare(level, cursor.immutable(), random, config);
            }
            if (i == height) {
                placeCrown(level, cursor.immutable(), mossy, random, config);
            }
            cursor.move(Direction.UP);
        }
        return true;
    }

    /** A log on every side of the base with a root below it, sometimes one or two more logs
     *  stacked on top, plus a tap root under the trunk. */
    private void placeFlare(WorldGenLevel level, BlockPos base, RandomSource random, RuTreeConfig config) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos nub = base.relative(direction);
            placeRoot(level, nub.below(), random, config);
            log(level, nub, random, config, Direction.Axis.Y);
            // The second log has a one-in-two chance and the third one in four, each only on top
            // of the previous one.
            if (random.nextInt(2) == 0) {
                log(level, nub.above(), random, config, Direction.Axis.Y);
                if (random.nextInt(2) == 0) {
                    log(level, nub.above(2), random, config, Direction.Axis.Y);
                }
            }
        }
        placeRoot(level, base.below(), random, config); // tap root, straight through the flare
    }

    /** A {@code PAD_RADIUS} pad of leaves around the trunk top, plus a two-log arm out of each
     *  side below it, each ending in its own pad. */
    private void placeCrown(WorldGenLevel level, BlockPos trunkTop, boolean mossy, RandomSource random, RuTreeConfig config) {
        pad(level, trunkTop, PAD_RADIUS, mossy, random, config);

        // Four arms at distinct depths below the trunk top, shuffled across the sides.
        int[] offsets = {3 + random.nextInt(2), 6 + random.nextInt(2), 9 + random.nextInt(2), 12 + random.nextInt(2)};
        // The ranges 3..4, 6..7, 9..10 and 12..13 never overlap, so the four arms always leave at
        // different depths; the swaps only change which side gets which depth.
        for (int i = 0; i < offsets.length; i++) {
            int j = random.nextInt(offsets.length);
            int tmp = offsets[i];
            offsets[i] = offsets[j];
            offsets[j] = tmp;
        }
        int dropIndex = 0;
        for (Direction direction : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            // dropIndex takes one offset per side in the fixed N, S, E, W order; offsets {7, 3,
            // 13, 9} put the north arm 7 below the top and the west arm 9.
            BlockPos departure = trunkTop.below(offsets[dropIndex++]);
            // Two logs lie along the side's axis and the pad is centred on the outer one, two
            // blocks out from the trunk.
            log(level, departure.relative(direction), random, config, direction.getAxis());
            log(level, departure.relative(direction, 2), random, config, direction.getAxis());
            pad(level, departure.relative(direction, 2), PAD_RADIUS, mossy, random, config);
        }
    }

    /** An occasional horizontal stub out of the trunk with leaves around its end. */
    private void placeBranchStub(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        if (random.nextInt(10) != 0) {
            return;
        }
        Direction direction = switch (random.nextInt(4)) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.EAST;
            default -> Direction.WEST;
        };
        BlockPos stub = pos.relative(direction);
        log(level, stub, random, config, direction.getAxis());
        RuGround.placeLeaf(level, stub.above(), random, config.foliageProvider());
        // Leaves go above, beyond and to both sides of the stub; none go below it.
        RuGround.placeLeaf(level, stub.relative(direction), random, config.foliageProvider());
        RuGround.placeLeaf(level, stub.relative(direction.getClockWise()), random, config.foliageProvider());
        RuGround.placeLeaf(level, stub.relative(direction.getCounterClockWise()), random, config.foliageProvider());
    }
}
