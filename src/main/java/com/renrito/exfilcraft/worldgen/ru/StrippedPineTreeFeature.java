/*
 * Grows a configurable pine bottom-up in one pass. place first scans the column of height+1 blocks
 * above the origin with RuGround.canBuildAt, adding a ring check halfway up. If any position
 * fails, it returns false before placing a single block. The trunk loop then lays logs and adds
 * branch collars, roots and one of three canopy shapes. Leaves come from the config's foliage
 * provider through RuGround.placeLeaf.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * Plants a stripped pine tree at the given position.
 */
public class StrippedPineTreeFeature extends Feature<RuTreeConfig> {

    public StrippedPineTreeFeature() {
        super(RuTreeConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> ctx) {
        RuTreeConfig config = ctx.config();
        BlockPos origin = ctx.origin();
        RandomSource random = ctx.random();
        WorldGenLevel worldGenLevel = ctx.level();

        // Determine the height of the tree
        int height = config.height(random);

        BlockPos.MutableBlockPos checkPos = origin.mutable();
        // Check if there is enough empty space above the origin to place the tree
        for (int i = 0; i <= height; i++) {
            if (i == height/2) { // check for room around the trunk halfway up
                if (!checkReplaceableBlob(worldGenLevel, checkPos)) {
                    return false;
                }
            }
            if (!RuGround.canBuildAt(worldGenLevel, checkPos)) {
                return false;
            }
            checkPos.move(Direction.UP);
        }

        // For height 20 this gives 5 or 4. Blocks with i < anchorHeight take the stripped path of
        // placeLog, and collars start only above anchorHeight. The block at i == anchorHeight is
        // therefore a trunk-provider block with no collar roll.
        int anchorHeight = height / (random.nextInt(2) + 4); // 1/4 to 1/5 of tree height
        BlockPos.MutableBlockPos placePos = origin.mutable();
        for (int i = 0; i <= height; i++) {
            placeLog(worldGenLevel, placePos, random, config, Direction.Axis.Y, (i < anchorHeight));

            if (i > anchorHeight) {
                placeBranchCollar(worldGenLevel, placePos.immutable(), random, config);
            }
            if (i == 0) {
                placeRoot(worldGenLevel, placePos, random, config);
            }
            if (i == height) {
                // top foliage has some variation
                if (random.nextInt(11) == 0) {
                    placeSpindlyTop(worldGenLevel, placePos.immutable(), random, config);
                }
                else if (random.nextInt(11) <= 5){
                    placeBroadTop(worldGenLevel, placePos.immutable(), random, config);
                }
                else {
                    placeTaperedTop(worldGenLevel, placePos.immutable(), random, config);
                }
            }
            placePos.move(Direction.UP);
        }
        return true;
    }

    /**
     * Starts at the top trunk block or one below it and caps that with blobTop. It then steps down
     * one level per blob with sizes 0, 1, 2, 0, 3, 2 and 0, widening and then narrowing. On a
     * 1-in-3 roll the second size-2 level widens to size 4. The lowest level is frayed.
     */
    private void placeTaperedTop(WorldGenLevel level, BlockPos origin, RandomSource random, RuTreeConfig config) {
        BlockPos.MutableBlockPos placePos = origin.below(random.nextInt(2)).mutable();
        blobTop(level, placePos, random, config);

        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 0);
        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 1);

        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 2);

        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 0);

        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 3);
        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 2);

        if (random.nextInt(3) == 0) {
            blob(level, placePos, random, config, 4);
        }
        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 0);

        fray(level, placePos, random, config);
    }

    /**
     * The first size-0 blob shares the blobTop origin level, and sizes then run 0, 1, 2, 0, 2, 3
     * and 1. On the last of these levels, north and south may each get a leaf two blocks out on a
     * 1-in-3 roll. That level may also widen to size 4 before the final size-0 blob below.
     */
    private void placeBroadTop(WorldGenLevel level, BlockPos origin, RandomSource random, RuTreeConfig config) {
        BlockPos.MutableBlockPos placePos = origin.below(random.nextInt(2)).mutable();
        blobTop(level, placePos, random, config);

        blob(level, placePos, random, config, 0);
        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 1);

        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 2);

        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 0);

        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 2);

        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 3);
        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 1);

        for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH}) {
            if (random.nextInt(3) == 0) {
                RuGround.placeLeaf(level, placePos.relative(dir, 2), random, config.foliageProvider());
            }
        }
        if (random.nextInt(3) == 0) {
            blob(level, placePos, random, config, 4);
        }
        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 0);
    }

    /**
     * Stacks size-0 blobs, with one extra level on a 1-in-3 roll, and frays the second-lowest
     * level. It then drops two or three blocks below the lowest blob to try for a stub log.
     */
    private void placeSpindlyTop(WorldGenLevel level, BlockPos origin, RandomSource random, RuTreeConfig config) {
        BlockPos.MutableBlockPos placePos = origin.below(random.nextInt(2)).mutable();
        blobTop(level, placePos, random, config);

        blob(level, placePos, random, config, 0);
        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 0);

        if (random.nextInt(3) == 0) {
            placePos.move(Direction.DOWN);
            blob(level, placePos, random, config, 0);
        }
        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 0);

        fray(level, placePos, random, config);

        placePos.move(Direction.DOWN);
        blob(level, placePos, random, config, 0);
        placePos.move(Direction.DOWN, 2);
        if (random.nextInt(2) == 0) {
            placePos.move(Direction.DOWN);
        }
        placeStubLog(level, placePos.immutable(), random, config);
    }

    /**
     * Each direction has a 1-in-3 chance of a leaf one step that way and one step clockwise, such
     * as north then east. Together the four rolls reach the four corners of the 3x3 ring.
     */
    private void fray(WorldGenLevel level, BlockPos origin, RandomSource random, RuTreeConfig config) {
        // fray the leaves
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            if (random.nextInt(3) == 0) {
                RuGround.placeLeaf(level, origin.relative(dir).relative(dir.getClockWise()), random, config.foliageProvider());
            }
        }
    }

    /**
     * One roll both decides and aims the stub: values 0 to 3 give north, south, east or west, so a
     * stub appears 4 times in 10. The stub goes through the trunk provider.
     */
    private void placeStubLog(WorldGenLevel level, BlockPos origin, RandomSource random, RuTreeConfig config) {
        int stubStyle = random.nextInt(10);
        if (stubStyle > 3) return;
        Direction dir = switch (stubStyle) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.EAST;
            default -> Direction.WEST;
        };
        placeLog(level, origin.relative(dir), random, config, dir.getAxis(), false);
    }

    private void blobTop(WorldGenLevel level, BlockPos origin, RandomSource random, RuTreeConfig config) {
        RuGround.placeLeaf(level, origin.above(), random, config.foliageProvider());
        RuGround.placeLeaf(level, origin.above(2), random, config.foliageProvider());
        RuGround.placeLeaf(level, origin.above(3), random, config.foliageProvider());

        for (Direction dir : Direction.Plane.HORIZONTAL) {
            RuGround.placeLeaf(level, origin.above().relative(dir), random, config.foliageProvider());
        }
    }

    /**
     * size builds on each lower size. Size 0 is a plus of five leaves. Size 1 fills the 3x3
     * square, and size 2 adds the cells two blocks out. Size 3 makes a 5x5 square without corners.
     * Size 4 adds those corners and two cells three blocks out per side. Each direction adds its
     * cells rotated, so every shape looks the same after a quarter turn.
     */
    private void blob(WorldGenLevel level, BlockPos origin, RandomSource random, RuTreeConfig config, int size) {
        BlockStateProvider foliage = config.foliageProvider();
        RuGround.placeLeaf(level, origin, random, foliage);
        for (Direction dir : Direction.Plane.HORIZONTAL) {

            RuGround.placeLeaf(level, origin.relative(dir), random, foliage);

            if (size >= 1) {
                RuGround.placeLeaf(level, origin.relative(dir).relative(dir.getClockWise()), random, foliage);
            }
            if (size >= 2) {
                RuGround.placeLeaf(level, origin.relative(dir, 2), random, foliage);
            }
            if (size >= 3) {
                RuGround.placeLeaf(level, origin.relative(dir, 2).relative(dir.getClockWise()), random, foliage);
                RuGround.placeLeaf(level, origin.relative(dir, 2).relative(dir.getCounterClockWise()), random, foliage);
            }
            if (size >= 4) {
                RuGround.placeLeaf(level, origin.relative(dir, 2).relative(dir.getClockWise(), 2), random, foliage);
                RuGround.placeLeaf(level, origin.relative(dir, 3).relative(dir.getClockWise()), random, foliage);
                RuGround.placeLeaf(level, origin.relative(dir, 3), random, foliage);
            }
        }
    }

    /**
     * Nine times in ten nothing happens. Otherwise a horizontal trunk-provider log goes one block
     * out in a random direction. It gets leaves on top, at its far end and on both sides.
     */
    private void placeBranchCollar(WorldGenLevel level, BlockPos origin, RandomSource random, RuTreeConfig config) {
        if (random.nextInt(10) != 0) return; // 1 in 10 chance

        Direction branchDir = switch (random.nextInt(4)) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.EAST;
            default -> Direction.WEST;
        };
        BlockPos branchPos = origin.relative(branchDir);
        placeLog(level, branchPos, random, config, branchDir.getAxis(), false);
        RuGround.placeLeaf(level, branchPos.above(), random, config.foliageProvider());

        RuGround.placeLeaf(level, branchPos.relative(branchDir), random, config.foliageProvider());
        RuGround.placeLeaf(level, branchPos.relative(branchDir.getClockWise()), random, config.foliageProvider());
        RuGround.placeLeaf(level, branchPos.relative(branchDir.getCounterClockWise()), random, config.foliageProvider());
    }

    /**
     * Walks down from the trunk base for at most rootDepth+1 blocks, 5 or 6. If RuGround.rootMouth
     * accepts a position, it gets hanging roots and the walk ends. If rootMayDescend rejects it,
     * the walk ends with nothing placed. Otherwise a stripped log goes in and the walk moves one
     * block down.
     */
    private void placeRoot(WorldGenLevel level, BlockPos origin, RandomSource random, RuTreeConfig config) {
        int rootDepth = random.nextInt(2) + 4; // 4 or 5
        BlockPos.MutableBlockPos placePos = origin.mutable();
        for (int i = 0; i <= rootDepth; i++) {
            if (RuGround.rootMouth(level, placePos)) { // does not continue
                level.setBlock(placePos, Blocks.HANGING_ROOTS.defaultBlockState(), 2);
                return;
            }
            if (!RuGround.rootMayDescend(level, placePos)) {
                return;
            }

            placeLog(level, placePos, random, config, Direction.Axis.Y, true); // roots are stripped logs

            // move down one block
            placePos.move(Direction.DOWN);
        }
    }

    /**
     * When place is false, the block goes to RuGround.placeTrunk with the trunk provider. When it
     * is true, a stripped pine log is set directly, following the same skip and convertGrass rules
     * as other RuGround placements.
     */
    private void placeLog(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config, Direction.Axis axis, boolean place) {
        if (!place) {
            RuGround.placeTrunk(level, pos, random, config.trunkProvider(), axis);
            return;
        }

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
        level.setBlock(pos, ModBlocks.STRIPPED_PINE_LOG.get().defaultBlockState().trySetValue(RotatedPillarBlock.AXIS, axis), 2);
        RuGround.convertGrassBelow(level, pos);
    }

    /**
     * Checks 20 cells: a 5x5 square without its center and corners, the same area a size-3 blob
     * covers. The center column itself is checked by the caller's loop.
     */
    private boolean checkReplaceableBlob(WorldGenLevel level, BlockPos origin) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            if (!RuGround.canBuildAt(level, origin.relative(dir))) {
                return false;
            }
            if (!RuGround.canBuildAt(level, origin.relative(dir).relative(dir.getClockWise()))) {
                return false;
            }
            if (!RuGround.canBuildAt(level, origin.relative(dir, 2))) {
                return false;
            }
            if (!RuGround.canBuildAt(level, origin.relative(dir, 2).relative(dir.getClockWise()))) {
                return false;
            }
            if (!RuGround.canBuildAt(level, origin.relative(dir, 2).relative(dir.getCounterClockWise()))) {
                return false;
            }
        }
        return true;
    }
}
