/*
 * Grows a palm tree from the origin: a trunk of configured height, a root running down from its
 * base and a crown of logs and leaves on top. A dry run first walks the exact trunk path and
 * returns false before placing anything if any spot fails RuGround's build check. The placement
 * loop then retraces that path, adding the root at the base and the crown at the top. All block
 * placement goes through RuGround helpers.
 */
package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * A palm tree. Two times in three the trunk leans, stepping sideways every
 * third block; the crown spreads fronds in all four directions.
 */
public class PalmTreeFeature extends Feature<RuTreeConfig> {
	public PalmTreeFeature() {
		super(RuTreeConfig.CODEC);
	}

	@Override
	public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
		RuTreeConfig config = context.config();
		BlockPos origin = context.origin();
		RandomSource random = context.random();
		WorldGenLevel level = context.level();
		int height = config.height(random);
		// A random draw decides whether the trunk leans, and a second draw picks one of four sides
		// with equal odds.
		boolean leanDirection = random.nextInt(3) != 0;
		Direction direction = switch (random.nextInt(4)) {
			case 0 -> Direction.NORTH;
			case 1 -> Direction.SOUTH;
			case 2 -> Direction.EAST;
			default -> Direction.WEST;
		};
		// The dry run must move exactly like the placement loop, or it would check positions the
		// trunk never uses.
		BlockPos.MutableBlockPos checkPos = origin.mutable();
		for (int i = 0; i <= height; i++) {
			if (!RuGround.canBuildAt(level, checkPos))
				return false;
			checkPos.move(Direction.UP);
			// The trunk steps sideways after blocks 3, 6, 9 and so on. With height 7 it steps
			// twice, so the top ends two blocks to the side of the origin.
			if (leanDirection && i != 0 && i % 3 == 0)
				checkPos.move(direction);
		}
		BlockPos.MutableBlockPos placePos = origin.mutable();
		for (int i = 0; i <= height; i++) {
			RuGround.placeTrunk(level, placePos, random, config.trunkProvider(), Direction.Axis.Y);
			if (i == 0)
				placeRoot(level, placePos, random, config);
			// The crown gets an immutable copy because placePos keeps moving after this call.
			if (i == height)
				placeCrown(level, placePos.immutable(), random, config);
			placePos.move(Direction.UP);
			if (leanDirection && i != 0 && i % 3 == 0)
				placePos.move(direction);
		}
		return true;
	}
	/**
	 * One frond per horizontal direction, each starting from a short log
	 * beside the top of the trunk.
	 */
	private void placeCrown(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			// The short log is laid along the frond's horizontal axis rather than upright.
			RuGround.placeTrunk(level, pos.relative(direction),
				random, config.trunkProvider(), direction.getAxis());
			RuGround.placeLeaf(level, pos.relative(direction).relative(direction.getClockWise()),
				random, config.foliageProvider());

			RuGround.placeLeaf(level, pos.above().relative(direction),
				random, config.foliageProvider());
			RuGround.placeLeaf(level, pos.above().relative(direction).relative(direction.getClockWise()),
				random, config.foliageProvider());

			RuGround.placeLeaf(level, pos.above(2).relative(direction),
				random, config.foliageProvider());
			RuGround.placeLeaf(level, pos.above(2).relative(direction, 2),
				random, config.foliageProvider());

			RuGround.placeLeaf(level, pos.above(3).relative(direction, 2),
				random, config.foliageProvider());
			RuGround.placeLeaf(level, pos.above(2).relative(direction, 3),
				random, config.foliageProvider());
			RuGround.placeLeaf(level, pos.above().relative(direction, 3),
				random, config.foliageProvider());
		}
		RuGround.placeLeaf(level, pos.above(), random, config.foliageProvider());
	}
	/** A root running down from the trunk base, ending in hanging roots at an opening. */
	private void placeRoot(WorldGenLevel level, BlockPos origin, RandomSource random, RuTreeConfig config) {
		// The limit is 4 or 5, so the loop visits 5 or 6 positions, starting at the trunk base
		// itself.
		int maxRootHeight = random.nextInt(2) + 4;
		BlockPos.MutableBlockPos pos = origin.mutable();
		for (int i = 0; i <= maxRootHeight; i++) {
			// An opening is tested before the descent check, so hanging roots can end the root
			// even where it could not go further.
			if (RuGround.rootMouth(level, pos)) {
				level.setBlock(pos, Blocks.HANGING_ROOTS.defaultBlockState(), Block.UPDATE_CLIENTS);
				return;
			}
			if (!RuGround.rootMayDescend(level, pos))
				return;
			RuGround.placeTrunk(level, pos, random, config.trunkProvider(), Direction.Axis.Y);
			pos.move(Direction.DOWN);
		}
	}
}
