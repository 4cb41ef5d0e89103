package com.renrito.exfilcraft.worldgen.ru;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * Larch: a trunk with occasional stubs, a root under its base, and a crown of limb tiers hung from
 * the trunk top downward.
 */
public class LarchTreeFeature extends Feature<RuTreeConfig> {

	public LarchTreeFeature() {
		super(RuTreeConfig.CODEC);
	}

	@Override
	public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
		RuTreeConfig config = context.config();
		BlockPos origin = context.origin();
		RandomSource random = context.random();
		WorldGenLevel level = context.level();

		int trunkHeight = config.height(random);
		BlockPos.MutableBlockPos checkPos = origin.mutable();
		// The whole column, trunkHeight + 1 blocks, is checked before any block is placed, so a
		// refusal changes nothing.
		for (int y = 0; y <= trunkHeight; y++) {
			if (!RuGround.canBuildAt(level, checkPos))
				return false;
			checkPos.move(Direction.UP);
		}

		BlockPos.MutableBlockPos placePos = origin.mutable();
		for (int y = 0; y <= trunkHeight; y++) {
			RuGround.placeTrunk(level, placePos, random, config.trunkProvider(), Direction.Axis.Y);
			// Stubs start from the fourth trunk block (y 3) and include the top one, with one
			// chance in ten on each.
			if (y > 2)
				placeBranchStub(level, placePos.immutable(), random, config);
			// Only the base block starts a root. The trunk log is already set on that spot when
			// the root begins there.
			if (y == 0)
				placeRoot(level, placePos, random, config);
			// The crown is laid as soon as the top log is set, inside the same pass.
			if (y == trunkHeight)
				placeCrown(level, placePos.immutable(), random, config);
			placePos.move(Direction.UP);
		}
		return true;
	}

	/**
	 * The crown: a top ball, then tiers of limbs with leaf pads stepping down the trunk.
	 */
	private void placeCrown(WorldGenLevel level, BlockPos crownTop, RandomSource random, RuTreeConfig config) {
		// Tiers sit 6, 9 and 12 below the top, then either 15 and 17 or 14. The crown therefore
		// reaches 14 or 17 blocks down the trunk.
		placeTopBall(level, crownTop, random, config);
		placeShortTier(level, crownTop.below(6), random, config);
		placeLongTier(level, crownTop.below(9), random, config);
		placeLongTier(level, crownTop.below(12), random, config);
		// The bottom: one in three trees get a long tier and a lower short one, the rest a single short tier.
		if (random.nextInt(3) == 0) {
			placeLongTier(level, crownTop.below(15), random, config);
			placeShortTier(level, crownTop.below(17), random, config);
		} else {
			placeShortTier(level, crownTop.below(14), random, config);
		}
	}

	private void placeTopBall(WorldGenLevel level, BlockPos mid, RandomSource random, RuTreeConfig config) {
		// One of two leaf shapes around the trunk top.
		if (random.nextInt(2) == 0) {
			leaf(level, mid, random, config);
			for (Direction dir : Direction.Plane.HORIZONTAL) {
				leaf(level, mid.relative(dir), random, config);
				leaf(level, mid.below(2).relative(dir), random, config);
			}
			leaf(level, mid.above(), random, config);
			leaf(level, mid.above(2), random, config);
		} else {
			leaf(level, mid.above(), random, config);
			for (Direction dir : Direction.Plane.HORIZONTAL) {
				leaf(level, mid.above().relative(dir), random, config);
				leaf(level, mid.below().relative(dir), random, config);
				leaf(level, mid.below(2).relative(dir), random, config);
			}
			leaf(level, mid.above(2), random, config);
			leaf(level, mid.above(3), random, config);
		}
		// Short limbs three blocks below, ringed with leaves.
		BlockPos limb = mid.below(3);
		leaf(level, limb, random, config);
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			// Each short limb is one log out from the trunk, on the axis of its direction.
			RuGround.placeTrunk(level, limb.relative(dir), random, config.trunkProvider(), dir.getAxis());
			leaf(level, limb.relative(dir).relative(dir.getClockWise()), random, config);
			leaf(level, limb.relative(dir, 2), random, config);
			leaf(level, limb.relative(dir, 2).relative(dir.getClockWise()), random, config);
			leaf(level, limb.relative(dir, 2).relative(dir.getCounterClockWise()), random, config);
		}
	}

	/** A tier of four one-log limbs, each carrying a leaf pad. */
	private void placeShortTier(WorldGenLevel level, BlockPos limbs, RandomSource random, RuTreeConfig config) {
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			RuGround.placeTrunk(level, limbs.relative(dir), random, config.trunkProvider(), dir.getAxis());
			placePad(level, limbs.relative(dir), dir, random, config);
		}
	}

	/** A tier of four two-log limbs over a leaf sleeve, each carrying a leaf pad at its end. */
	private void placeLongTier(WorldGenLevel level, BlockPos limbs, RandomSource random, RuTreeConfig config) {
		placeSleeve(level, limbs, random, config);
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			// Each long limb has a log beside the trunk one block lower, then two in line at tier
			// height. The pad sits on the second of these.
			RuGround.placeTrunk(level, limbs.relative(dir).below(), random, config.trunkProvider(), dir.getAxis());
			RuGround.placeTrunk(level, limbs.relative(dir), random, config.trunkProvider(), dir.getAxis());
			RuGround.placeTrunk(level, limbs.relative(dir, 2), random, config.trunkProvider(), dir.getAxis());
			placePad(level, limbs.relative(dir, 2), dir, random, config);
		}
	}

	/** Three layers of leaves around the trunk, wider along the Z axis. */
	private void placeSleeve(WorldGenLevel level, BlockPos joint, RandomSource random, RuTreeConfig config) {
		for (int dy = 0; dy <= 2; dy++) {
			BlockPos node = joint.above(dy);
			for (Direction dir : Direction.Plane.HORIZONTAL) {
				leaf(level, node.relative(dir), random, config);
				// The Z sides also add both their corners, so every layer fills all eight cells
				// around the trunk.
				if (dir.getAxis() == Direction.Axis.Z) {
					leaf(level, node.relative(dir).relative(dir.getClockWise()), random, config);
					leaf(level, node.relative(dir).relative(dir.getCounterClockWise()), random, config);
				}
			}
		}
	}

	/**
	 * A leaf pad on a limb end: a flat spread from one block behind to two blocks past the limb,
	 * with a smaller layer and a top leaf above it.
	 */
	private void placePad(WorldGenLevel level, BlockPos limb, Direction dir, RandomSource random, RuTreeConfig config) {
		// The flat layer holds 16 leaves: 3 behind the limb end, two rows of 5, and a 3-wide row
		// two past the end. Above it sit two 3-wide rows over the limb end and the cell past it,
		// plus a top leaf two above the end.
		Direction left = dir.getClockWise();
		// The row behind the limb end.
		BlockPos back = limb.relative(dir.getOpposite());
		leaf(level, back, random, config);
		leaf(level, back.relative(left), random, config);
		leaf(level, back.relative(left.getOpposite()), random, config);
		// Two wide rows outward, then a narrow tip row.
		for (int step = 0; step <= 1; step++) {
			BlockPos row = limb.relative(dir, step);
			leaf(level, row, random, config);
			for (int side = 1; side <= 2; side++) {
				leaf(level, row.relative(left, side), random, config);
				leaf(level, row.relative(left.getOpposite(), side), random, config);
			}
		}
		BlockPos tip = limb.relative(dir, 2);
		leaf(level, tip, random, config);
		leaf(level, tip.relative(left), random, config);
		leaf(level, tip.relative(left.getOpposite()), random, config);
		// The layer above.
		leaf(level, limb.above(), random, config);
		leaf(level, limb.above(2), random, config);
		leaf(level, limb.above().relative(left), random, config);
		leaf(level, limb.above().relative(left.getOpposite()), random, config);
		leaf(level, limb.above().relative(dir), random, config);
		leaf(level, limb.above().relative(dir).relative(left), random, config);
		leaf(level, limb.above().relative(dir).relative(left.getOpposite()), random, config);
	}

	/** Now and then, a one-log branch stub on the trunk with leaves around its end. */
	private void placeBranchStub(WorldGenLevel level, BlockPos trunk, RandomSource random, RuTreeConfig config) {
		if (random.nextInt(10) != 0)
			return;
		Direction dir = switch (random.nextInt(4)) {
			case 0 -> Direction.NORTH;
			case 1 -> Direction.SOUTH;
			case 2 -> Direction.EAST;
			default -> Direction.WEST;
		};
		// The stub log only goes where the spot is free.
		BlockPos limb = trunk.relative(dir);
		if (level.getBlockState(limb).canBeReplaced() && !level.isOutsideBuildHeight(limb))
			RuGround.placeTrunk(level, limb, random, config.trunkProvider(), dir.getAxis());
		// The leaves around the stub are still tried when its log spot was taken.
		leaf(level, limb.above(), random, config);
		leaf(level, limb.relative(dir), random, config);
		leaf(level, limb.relative(dir.getClockWise()), random, config);
		leaf(level, limb.relative(dir.getCounterClockWise()), random, config);
	}

	/** A root running straight down until it meets an opening (hanging roots) or can go no further. */
	private void placeRoot(WorldGenLevel level, BlockPos top, RandomSource random, RuTreeConfig config) {
		// length is 4 or 5, so the root is at most 5 or 6 blocks long.
		int length = 4 + random.nextInt(2);
		BlockPos.MutableBlockPos cursor = top.mutable();
		for (int i = 0; i <= length; i++) {
			if (RuGround.rootMouth(level, cursor)) {
				level.setBlock(cursor, Blocks.HANGING_ROOTS.defaultBlockState(), 2);
				return;
			}
			if (!RuGround.rootMayDescend(level, cursor))
				return;
			RuGround.placeTrunk(level, cursor, random, config.trunkProvider(), Direction.Axis.Y);
			cursor.move(Direction.DOWN);
		}
	}

	private void leaf(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
		RuGround.placeLeaf(level, pos, random, config.foliageProvider());
	}
}
