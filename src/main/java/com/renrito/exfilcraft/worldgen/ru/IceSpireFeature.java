/*
 * Builds an ice spire from trunk columns capped with foliage, after place confirms through
 * RuGround.canBuildAt that the full height can be built. A coin flip picks placeSmallSpire.
 * Otherwise place grows a centre column with eight shorter surrounding columns, each topped by
 * placeCap, and at ground level sends roots down through placeRoot. All trunk goes through
 * placeLog, and all foliage goes through placeCapBlock, which leaves non-replaceable blocks alone.
 */
package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * An ice spire: either a small spire with four stubs, or a tall one with
 * shorter capped columns around it and roots reaching down.
 */
public class IceSpireFeature extends Feature<RuTreeConfig> {

    public IceSpireFeature() {
        super(RuTreeConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
        RuTreeConfig config = context.config();
        BlockPos origin = context.origin();
        RandomSource random = context.random();
        WorldGenLevel level = context.level();

        int height = config.height(random);

        BlockPos.MutableBlockPos checkPos = origin.mutable();
        // Checks height + 1 positions, the same count as the tall centre column's logs; one
        // refusal abandons the whole spire.
        for (int i = 0; i <= height; i++) {
            if (!RuGround.canBuildAt(level, checkPos)) {
                return false;
            }
            checkPos.move(Direction.UP);
        }

        if (random.nextInt(2) == 0) {
            placeSmallSpire(level, origin, random, config);
            return true;
        }

        int[] cardinalHeights = new int[4];
        for (int i = 0; i < 4; ++i) {
            // Side columns reach half the height, plus 0 to 2 when height exceeds 10; height 14
            // gives 7 to 9, while height 9 gives exactly 4.
            cardinalHeights[i] = height > 10 ? height / 2 + random.nextInt(3) : height / 2;
        }

        int[] diagonalHeights = new int[4];
        for (int i = 0; i < 4; ++i) {
            // Corner columns do not depend on height and stop at 0 to 4.
            diagonalHeights[i] = random.nextInt(5);
        }

        BlockPos.MutableBlockPos placePos = origin.mutable();

        for (int i = 0; i <= height; ++i) {
            placeLog(level, placePos, random, config);

            int index = 0;
            // HORIZONTAL yields four directions in a fixed order, so index pairs each side with
            // one entry of both height arrays; a side plus its clockwise neighbour is the corner
            // between them.
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos diagonalPos = placePos.relative(side).relative(side.getClockWise());

                if (i <= diagonalHeights[index]) {
                    // At its top height, a column gets its cap, which starts one block above the
                    // log placed next.
                    if (i == diagonalHeights[index]) {
                        placeCap(level, diagonalPos, random, config);
                    }
                    placeLog(level, diagonalPos, random, config);
                }

                BlockPos cardinalPos = placePos.relative(side);
                if (i <= cardinalHeights[index]) {
                    if (i == cardinalHeights[index]) {
                        placeCap(level, cardinalPos, random, config);
                    }
                    placeLog(level,cardinalPos, random, config);
                }

                ++index;
            }

            // At ground level, roots start one block below the centre, the four sides and the four
            // corners. Each side also has an even chance of a separate stub two blocks out, with
            // its own cap and a root starting at ground level.
            if (i == 0) {
                placeRoot(level, placePos.below(), random, config);

                for (Direction side : Direction.Plane.HORIZONTAL) {
                    placeRoot(level, placePos.below().relative(side), random, config);
                    placeRoot(level, placePos.below().relative(side).relative(side.getClockWise()), random, config);

                    if (random.nextInt(2) == 0) {
                        BlockPos outerPos = placePos.relative(side, 2);
                        placeCap(level, outerPos, random, config);
                        placeRoot(level, outerPos, random, config);
                    }
                }
            }

            if (i == height) {
                placeCap(level, placePos,random, config);
            }

            placePos.move(Direction.UP);
        }

        return true;
    }

    private void placeSmallSpire(WorldGenLevel level, BlockPos origin, RandomSource random, RuTreeConfig config) {
        // The configured height is ignored here: the column is size + 1 logs with size 5 to 7, and
        // roots start at the origin and its four neighbours rather than below them.
        int size = random.nextInt(3) + 5;

        BlockPos.MutableBlockPos placePos = origin.mutable();

        for (int i = 0; i <= size; ++i) {
            if (i == 0) {
                placeRoot(level, origin,random, config);

                for (Direction direction : Direction.Plane.HORIZONTAL) {
                    placeRoot(level, origin.relative(direction), random, config);
                }
            }

            placeLog(level, placePos, random, config);

            if (i == size) {
                placeCap(level, placePos, random, config);
            }

            placePos.move(Direction.UP);
        }

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos diagonalPos = origin.relative(direction);

            placeLog(level, diagonalPos,random, config);
            placeLog(level, diagonalPos.above(),random, config);
            // Each stub is two logs on a neighbour of the origin, with foliage starting two blocks
            // above that neighbour.
            placeCap(level, diagonalPos.above(),random, config);
        }
    }

    private void placeLog(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        RuGround.placeTrunk(level, pos, random, config.trunkProvider(), null);
    }

    private void placeCap(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        // Two foliage blocks always, and a third half the time.
        placeCapBlock(level, pos.above(), random, config);
        placeCapBlock(level, pos.above(2), random, config);

        if (random.nextBoolean()) {
            placeCapBlock(level, pos.above(3), random, config);
        }
    }

    private void placeCapBlock(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        // Skips positions outside the build height and any block that cannot be replaced, so caps
        // never overwrite solid terrain.
        if (level.isOutsideBuildHeight(pos) ||
                !level.getBlockState(pos).canBeReplaced()) {
            return;
        }

        level.setBlock(pos, config.foliageProvider().getState(level, random, pos), 2);
    }

    private void placeRoot(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        // Depth 4 or 5 allows up to 5 or 6 logs going down; the root stops before placing at the
        // first position where RuGround.rootMouth returns true.
        int depth = random.nextInt(2) + 4;

        BlockPos.MutableBlockPos placePos = pos.mutable();

        for (int i = 0; i <= depth; i++) {
            if (RuGround.rootMouth(level, placePos)) {
                return;
            }

            placeLog(level,placePos, random, config);
            placePos.move(Direction.DOWN);
        }
    }
}
