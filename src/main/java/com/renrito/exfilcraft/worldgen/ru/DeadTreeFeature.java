package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * A dead tree: a bare trunk with a root at its base, sparse surviving leaves and bare branch
 * stubs along the upper trunk, and a few leaves at the top.
 */
public class DeadTreeFeature extends Feature<RuTreeConfig> {
    public DeadTreeFeature() {
        super(RuTreeConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
        RuTreeConfig config = context.config();
        BlockPos origin = context.origin();
        RandomSource random = context.random();
        WorldGenLevel level = context.level();
        int maxY = config.height(random);

        BlockPos.MutableBlockPos cursor = origin.mutable();
        // All maxY + 1 levels are checked before any block is placed, so a blocked column leaves
        // nothing behind.
        for (int i = 0; i <= maxY; i++) {
            if (!RuGround.canBuildAt(level, cursor)) {
                return false;
            }
            cursor.move(Direction.UP);
        }

        cursor = origin.mutable();
        for (int i = 0; i <= maxY; i++) {
            RuGround.placeTrunk(level, cursor, random, config.trunkProvider(), Direction.Axis.Y);
            // Levels 0 to 2 stay bare; from level 3 up, each level rolls its leaves and its stub
            // independently.
            if (i > 2) {
                placeSurvivingLeaves(level, cursor.immutable(), random, config);
                placeBranchStub(level, cursor.immutable(), random, config);
            }
            if (i == 0) {
                // placeRoot works on its own copy made with mutable(), so passing the loop's
                // cursor does not move it.
                placeRoot(level, cursor, random, config);
            }
            if (i == maxY) {
                placeTop(level, cursor.immutable(), random, config);
            }
            cursor.move(Direction.UP);
        }
        return true;
    }

    /**
     * The head: leaves on every side of the trunk top and one above it, and usually a log stub
     * out of the trunk a few blocks below the top.
     */
    private void placeTop(WorldGenLevel level, BlockPos trunkTop, RandomSource random, RuTreeConfig config) {
        // The stub sits 3 or 4 below the top. Both values are drawn before any leaf is placed,
        // even when roll is 4 and no stub follows; reordering these draws changes which tree a
        // given seed produces.
        BlockPos branchPos = trunkTop.below(random.nextInt(2) + 3);
        int roll = random.nextInt(5);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            leaf(level, trunkTop.relative(direction), random, config);
        }
        leaf(level, trunkTop.above(), random, config);

        // Four times in five a stub grows out in a random horizontal direction.
        Direction branch = switch (roll) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.EAST;
            case 3 -> Direction.WEST;
            default -> null;
        };
        if (branch != null) {
            RuGround.placeTrunk(level, branchPos.relative(branch), random, config.trunkProvider(), branch.getAxis());
        }
    }

    /** Each side of the trunk gets a leaf with 50% probability. */
    private void placeSurvivingLeaves(WorldGenLevel level, BlockPos trunkPos, RandomSource random, RuTreeConfig config) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (random.nextInt(2) == 0) {
                leaf(level, trunkPos.relative(direction), random, config);
            }
        }
    }

    /**
     * One time in three, a bare log stub out of the trunk in a random horizontal direction, if
     * that spot is free.
     */
    private void placeBranchStub(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        if (random.nextInt(3) != 0) {
            return;
        }
        Direction direction = switch (random.nextInt(4)) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.EAST;
            default -> Direction.WEST;
        };
        BlockPos stub = pos.relative(direction);
        // Unlike the stub in placeTop, this one is only placed into a replaceable spot inside the
        // build height.
        if (level.getBlockState(stub).canBeReplaced() && !level.isOutsideBuildHeight(stub)) {
            RuGround.placeTrunk(level, stub, random, config.trunkProvider(), direction.getAxis());
        }
    }

    /**
     * A root straight down from the base, ending in hanging roots where it opens out and
     * stopping where it may not descend further.
     */
    private void placeRoot(WorldGenLevel level, BlockPos base, RandomSource random, RuTreeConfig config) {
        // The loop covers length + 1 positions, so length 2 means the base plus two blocks below
        // it.
        int length = random.nextInt(2) + 2; // 2..3 down
        BlockPos.MutableBlockPos cursor = base.mutable();
        for (int i = 0; i <= length; i++) {
            // The mouth check comes before the descend check, so an opening gets hanging roots
            // even where descending would be refused.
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

    /** Places one leaf from the config's foliage provider. */
    private void leaf(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
        RuGround.placeLeaf(level, pos, random, config.foliageProvider());
    }
}
