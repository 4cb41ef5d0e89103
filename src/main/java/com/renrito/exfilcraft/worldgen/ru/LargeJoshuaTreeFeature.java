/*
 * Builds a tall single-trunk tree with climbing arms, using no configuration. The first loop
 * checks that every cell from the origin up to the chosen height can be replaced and that six
 * blocks above the top is inside the build height, and returns false before placing anything if
 * not. The second loop lays upright logs up that column. At the top cell it places the crown, then
 * four straight arms from a pivot five below the top and four diagonal arms from a pivot six
 * below.
 */
package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class LargeJoshuaTreeFeature extends Feature<NoneFeatureConfiguration> {

    public LargeJoshuaTreeFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        BlockPos origin = context.origin();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();

        // nextInt(5) + 8 gives a height of 8 to 12, and both loops run i = 0..height, so the trunk
        // is height + 1 logs tall; for example, height 8 fills origin through origin + 8.
        int height = random.nextInt(5) + 8;
        BlockPos.MutableBlockPos check = origin.mutable();
        for (int i = 0; i <= height; i++) {
            // The build-height check runs only once, at the top cell, and looks six blocks above
            // it without moving the cursor.
            if (i == height && level.isOutsideBuildHeight(check.above(6))) {
                return false;
            }
            if (!level.getBlockState(check).canBeReplaced()) {
                return false;
            }
            check.move(Direction.UP);
        }

        BlockPos.MutableBlockPos at = origin.mutable();
        for (int i = 0; i <= height; i++) {
            // If a cell has become solid since the check, the trunk stops there and still reports
            // success, keeping the logs already placed.
            if (!level.getBlockState(at).canBeReplaced()) {
                return true;
            }
            JoshuaCrown.placeLog(level, at, Direction.Axis.Y);
            if (i == height) {
                JoshuaCrown.place(level, at);
                placeCardinalArms(level, random, at.below(5).immutable());
                placeDiagonalArms(level, random, at.below(6).immutable());
            }
            at.move(Direction.UP);
        }
        return true;
    }

    /**
     * For each horizontal direction the arm starts 0 or 1 block above the pivot, then steps
     * outward and upward. It has one log lying along that direction's axis, one upright log 2 out
     * and 1 up, and one 3 out and 2 up. The tip is 3 out and 3 up and gets a crown; with the pivot
     * at top - 5 and a rise of 1, the tip sits at top - 1.
     */
    private void placeCardinalArms(WorldGenLevel level, RandomSource random, BlockPos pivot) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos base = pivot.above(random.nextInt(2));
            JoshuaCrown.placeLog(level, base.relative(direction), direction.getAxis());
            JoshuaCrown.placeLog(level, base.relative(direction, 2).above(), Direction.Axis.Y);
            JoshuaCrown.placeLog(level, base.relative(direction, 3).above(2), Direction.Axis.Y);
            BlockPos tip = base.relative(direction, 3).above(3);
            JoshuaCrown.placeLog(level, tip, Direction.Axis.Y);
            JoshuaCrown.place(level, tip);
        }
    }

    /**
     * The north and south rows each draw one shared rise of 0 to 2, so the west and east arms of a
     * row are level with each other. Each arm has an upright log one step diagonal, one two steps
     * diagonal and 1 up, and a crowned tip two steps diagonal and 2 up.
     */
    private void placeDiagonalArms(WorldGenLevel level, RandomSource random, BlockPos pivot) {
        for (Direction row : new Direction[]{Direction.NORTH, Direction.SOUTH}) {
            BlockPos base = pivot.above(random.nextInt(3));
            for (Direction col : new Direction[]{Direction.WEST, Direction.EAST}) {
                JoshuaCrown.placeLog(level, base.relative(row).relative(col), Direction.Axis.Y);
                JoshuaCrown.placeLog(level, base.relative(row, 2).relative(col, 2).above(), Direction.Axis.Y);
                BlockPos tip = base.relative(row, 2).relative(col, 2).above(2);
                JoshuaCrown.placeLog(level, tip, Direction.Axis.Y);
                JoshuaCrown.place(level, tip);
            }
        }
    }
}
