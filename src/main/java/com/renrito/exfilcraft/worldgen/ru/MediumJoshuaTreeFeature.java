/*
 * Grows a Joshua tree at the context origin. place first walks the whole column and returns false
 * before writing anything if any cell can't be replaced or the top cell lacks six blocks of build
 * height above it. It then lays the trunk and puts a crown and four arms on its last cell.
 */
package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class MediumJoshuaTreeFeature extends Feature<NoneFeatureConfiguration> {
	public MediumJoshuaTreeFeature() {
		super(NoneFeatureConfiguration.CODEC);
	}

	@Override
	public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
		BlockPos origin = context.origin();
		WorldGenLevel level = context.level();
		RandomSource random = context.random();
		// Height is 6 to 8, and the trunk fills height + 1 cells, the origin included.
		int height = random.nextInt(3) + 6;

		BlockPos.MutableBlockPos checkPos = origin.mutable();
		for (int i = 0; i <= height; i++) {
			if (i == height && level.isOutsideBuildHeight(checkPos.above(6)))
				return false;
			if (!level.getBlockState(checkPos).canBeReplaced())
				return false;
			checkPos.move(Direction.UP);
		}

		BlockPos.MutableBlockPos placePos = origin.mutable();
		for (int i = 0; i <= height; i++) {
			if (!level.getBlockState(placePos).canBeReplaced())
				return true;
			JoshuaCrown.placeLog(level, placePos, Direction.Axis.Y);
			if (i == height) {
				JoshuaCrown.place(level, placePos);
				// With height 6 the trunk runs from origin to origin+6, the arms branch at
				// origin+3, and their tips end at origin+5, two blocks out.
				placeArms(level, placePos.below(3).immutable());
			}
			placePos.move(Direction.UP);
		}
		return true;
	}

	private void placeArms(WorldGenLevel level, BlockPos origin) {
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			JoshuaCrown.placeLog(level, origin.relative(direction), direction.getAxis());
			// Each arm goes out one block lying along its direction, then climbs two blocks at
			// distance two, and the tip gets a crown.
			JoshuaCrown.placeLog(level, origin.relative(direction, 2).above(), Direction.Axis.Y);
			BlockPos tip = origin.relative(direction, 2).above(2);
			JoshuaCrown.placeLog(level, tip, Direction.Axis.Y);
			JoshuaCrown.place(level, tip);
		}
	}
}
