package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * A fallen tree: a short stump with the rest of the trunk lying on the ground beside it, a gap of
 * one block between them. The lying log carries scattered cover (the foliage provider, e.g. moss)
 * and the odd branch stub (the branch provider) on its sides.
 */
public class FallenTreeFeature extends Feature<RuTreeConfig> {

    public FallenTreeFeature() {
        super(RuTreeConfig.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
        RuTreeConfig config = context.config();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos root = context.origin();
        int length = config.height(random);
        Direction fall = Direction.Plane.HORIZONTAL.getRandomDirection(random);

        // The log must lie along open, replaceable cells, each resting on solid ground.
        BlockPos start = root.relative(fall, 2);
        for (int i = 0; i < length; i++) {
            BlockPos cell = start.relative(fall, i);
            if (!RuGround.canBuildAt(level, cell)
                    || !level.getBlockState(cell.below()).isFaceSturdy(level, cell.below(), Direction.UP)) {
                return false;
            }
        }
        if (!RuGround.canBuildAt(level, root)) {
            return false;
        }

        // The stump is one or two blocks tall.
        int stump = 1 + random.nextInt(2);
        for (int y = 0; y < stump; y++) {
            RuGround.placeTrunk(level, root.above(y), random, config.trunkProvider(), Direction.Axis.Y);
        }

        Direction left = fall.getCounterClockWise();
        for (int i = 0; i < length; i++) {
            BlockPos cell = start.relative(fall, i);
            RuGround.placeTrunk(level, cell, random, config.trunkProvider(), fall.getAxis());
            // Cover on top three cells in five.
            if (random.nextInt(5) < 3) {
                RuGround.placeLeaf(level, cell.above(), random, config.foliageProvider());
            }
            // A stub now and then, never at the ends.
            if (i > 0 && i < length - 1 && random.nextInt(6) == 0) {
                Direction side = random.nextBoolean() ? left : left.getOpposite();
                RuGround.placeTrunk(level, cell.relative(side), random, config.branchProvider(), side.getAxis());
            }
        }
        return true;
    }
}
