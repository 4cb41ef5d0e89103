/*
 * Grows a single-column tree. It first checks that every block from the origin up to the drawn
 * height can be built on, and returns false before placing anything if one can't. It then stacks
 * trunk blocks and scatters leaves beside the trunk from a low threshold upward. At the top block
 * it adds a leaf cap and one leafy limb on each horizontal side.
 */
package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public class AshenTreeFeature extends Feature<RuTreeConfig> {

	public AshenTreeFeature() {
		super(RuTreeConfig.CODEC);
	}

	@Override
	public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
		RuTreeConfig config = context.config();
		BlockPos origin = context.origin();
		RandomSource random = context.random();
		WorldGenLevel level = context.level();
		int height = config.height(random);
		// 3 or 4, the first trunk index that may get side leaves. placeLimbs also uses it to keep
		// limbs above this level.
		int lowestLeaves = random.nextInt(2) + 3;

		// Survey the whole column first, before anything is placed.
		BlockPos.MutableBlockPos checkPos = origin.mutable();
		for (int i = 0; i <= height; i++) {
			if (!RuGround.canBuildAt(level, checkPos)) return false;
			checkPos.move(Direction.UP);
		}

		BlockPos.MutableBlockPos placePos = origin.mutable();
		for (int i = 0; i <= height; i++) {
			RuGround.placeTrunk(level, placePos, random, config.trunkProvider(), null);
			if (i >= lowestLeaves) {
				for (Direction direction : Direction.Plane.HORIZONTAL) {
					// Each side of a trunk block gets a leaf with one chance in three.
					if (random.nextInt(3) == 0) {
						RuGround.placeLeaf(level, placePos.relative(direction), random, config.foliageProvider());
					}
				}
			}
			if (i == height) {
				// Runs once, when placePos is the top trunk block, so both helpers work from the
				// tree's top.
				placeLeavesTop(level, placePos.immutable(), random, config);
				placeLimbs(level, placePos.immutable(), random, config, height, lowestLeaves);
			}
			placePos.move(Direction.UP);
		}
		return true;
	}

	private void placeLimbs(WorldGenLevel level, BlockPos pos, RandomSource random,
			RuTreeConfig config, int height, int lowestLeaves) {
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			// drop runs from 0 to height - lowestLeaves - 1. With height 8 and lowestLeaves 3,
			// limbs sit 4 to 8 blocks above the origin. height must exceed lowestLeaves, because
			// the bound must be positive.
			int drop = random.nextInt(height - lowestLeaves);
			BlockPos limb = pos.below(drop).relative(direction);
			RuGround.placeTrunk(level, limb, random, config.trunkProvider(), direction.getAxis());
			RuGround.placeLeaf(level, limb.relative(direction), random, config.foliageProvider());
			RuGround.placeLeaf(level, limb.relative(direction.getClockWise()), random, config.foliageProvider());
			RuGround.placeLeaf(level, limb.relative(direction.getCounterClockWise()), random, config.foliageProvider());
		}
	}

	private void placeLeavesTop(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
		RuGround.placeLeaf(level, pos, random, config.foliageProvider());
		RuGround.placeLeaf(level, pos.above(), random, config.foliageProvider());
		RuGround.placeLeaf(level, pos.above(2), random, config.foliageProvider());
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			RuGround.placeLeaf(level, pos.relative(direction), random, config.foliageProvider());
		}
	}
}
