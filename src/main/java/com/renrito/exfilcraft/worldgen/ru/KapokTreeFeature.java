package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * Kapok tree: a root flare, a tall straight trunk with rare stubs, four limbs each ending in a
 * canopy, and a canopy on the trunk top.
 */
public class KapokTreeFeature extends Feature<RuTreeConfig> {

	public KapokTreeFeature() {
		super(RuTreeConfig.CODEC);
	}

	@Override
	public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
		WorldGenLevel level = context.level();
		BlockPos origin = context.origin();
		RandomSource random = context.random();
		RuTreeConfig config = context.config();

		// The whole column, trunkHeight + 1 blocks from the origin up, is checked before anything
		// is placed, so a refusal leaves the world untouched. For example, height 20 checks origin
		// through origin + 20.
		int trunkHeight = config.height(random);
		BlockPos.MutableBlockPos checkPos = origin.mutable();
		for (int y = 0; y <= trunkHeight; y++) {
			if (!RuGround.canBuildAt(level, checkPos))
				return false;
			checkPos.move(Direction.UP);
		}

		placeBase(level, origin, random, config);

		BlockPos.MutableBlockPos placePos = origin.mutable();
		for (int y = 0; y <= trunkHeight; y++) {
			RuGround.placeTrunk(level, placePos, random, config.trunkProvider(), Direction.Axis.Y);
			// Stubs only start from the seventh trunk block (y 6) upward, with one chance in ten
			// on each block.
			if (y > 5)
				placeBranchStub(level, placePos.immutable(), random, config);
			placePos.move(Direction.UP);
		}

		// The top canopy is centred on the top trunk block.
		placeCrown(level, origin.above(trunkHeight), random, config);
		return true;
	}

	/** Roots under the trunk and around its foot, out to three blocks from it. */
	private void placeBase(WorldGenLevel level, BlockPos origin, RandomSource random, RuTreeConfig config) {
		root(level, origin, random, config);
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			// Roots beside the trunk, started up to four blocks high
			BlockPos curve = origin.relative(dir);
			for (int y = 0; y <= 4; y++)
				root(level, curve.above(y), random, config);
			// An occasional higher one
			if (random.nextInt(3) == 0)
				root(level, curve.above(5), random, config);

			// A lower ring two blocks out...
			BlockPos push = origin.relative(dir, 2);
			for (int y = 0; y <= 2; y++)
				root(level, push.above(y), random, config);
			// ...and one three blocks out, only where there is dirt two blocks below
			BlockPos ground = origin.relative(dir, 3);
			if (level.getBlockState(ground.below(2)).is(BlockTags.DIRT))
				root(level, ground, random, config);
		}
	}

	/** The crown: a limb in each direction, each ending in a canopy, then the top canopy. */
	private void placeCrown(WorldGenLevel level, BlockPos crownTop, RandomSource random, RuTreeConfig config) {
		// Limbs start between five and two blocks below the top.
		BlockPos join = crownTop.below(5);
		// Each limb then rises 1 to 3 blocks, so limb canopies end anywhere from four below the
		// top to one above it.
		for (Direction dir : Direction.Plane.HORIZONTAL)
			placeLimb(level, join.above(random.nextInt(4)), dir, random, config);

		canopy(level, crownTop, random, config);
	}

	private void placeLimb(WorldGenLevel level, BlockPos attach, Direction dir, RandomSource random, RuTreeConfig config) {
		Direction.Axis horizontal = dir.getAxis();
		Direction.Axis vertical = Direction.Axis.Y;
		BlockPos.MutableBlockPos cursor = attach.mutable();

		// nextInt(8) gives 0 to 7 and default takes 7, so each shape has one chance in eight.
		// Every shape ends four blocks out from the trunk. Case 0 rises one, case 3 rises three,
		// and the rest rise two.
		switch (random.nextInt(8)) {
			case 0 -> { // a short arm, rising once
				cursor.move(dir); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(dir); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(dir); cursor.move(Direction.UP); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(dir); vinedLog(level, cursor, random, config, horizontal);
			}
			case 1 -> { // a sloping arm
				cursor.move(dir); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(dir); cursor.move(Direction.UP); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(dir); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(dir); cursor.move(Direction.UP); vinedLog(level, cursor, random, config, horizontal);
			}
			case 2 -> { // reaches out and rises at the end
				cursor.move(dir); log(level, cursor, random, config, horizontal);
				vinedLog(level, cursor.below(), random, config, vertical);
				cursor.move(dir); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(dir); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(dir); cursor.move(Direction.UP); vinedLog(level, cursor, random, config, vertical);
				cursor.move(Direction.UP); log(level, cursor, random, config, vertical);
			}
			case 3 -> { // straight out, turning up at the end
				cursor.move(dir); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(dir); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(dir); cursor.move(Direction.UP); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(dir); cursor.move(Direction.UP); vinedLog(level, cursor, random, config, vertical);
				cursor.move(Direction.UP); log(level, cursor, random, config, vertical);
			}
			case 4 -> {
				cursor.move(dir); log(level, cursor, random, config, horizontal);
				vinedLog(level, cursor.below(2), random, config, horizontal);
				cursor.move(dir); log(level, cursor, random, config, horizontal);
				vinedLog(level, cursor.below(), random, config, vertical);
				cursor.move(dir); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(dir); cursor.move(Direction.UP); vinedLog(level, cursor, random, config, vertical);
				cursor.move(Direction.UP); log(level, cursor, random, config, vertical);
			}
			case 5 -> {
				cursor.move(dir); log(level, cursor, random, config, horizontal);
				vinedLog(level, cursor.below(3), random, config, horizontal);
				cursor.move(dir); log(level, cursor, random, config, horizontal);
				log(level, cursor.below(), random, config, vertical);
				vinedLog(level, cursor.below(2), random, config, vertical);
				cursor.move(dir); vinedLog(level, cursor, random, config, horizontal);
				log(level, cursor.above(), random, config, vertical);
				cursor.move(dir); cursor.move(Direction.UP); vinedLog(level, cursor, random, config, vertical);
				cursor.move(Direction.UP); log(level, cursor, random, config, vertical);
			}
			case 6 -> {
				cursor.move(dir); log(level, cursor, random, config, horizontal);
				vinedLog(level, cursor.below(2), random, config, horizontal);
				cursor.move(dir); log(level, cursor, random, config, vertical);
				vinedLog(level, cursor.below(), random, config, vertical);
				cursor.move(dir); cursor.move(Direction.UP); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(dir); cursor.move(Direction.UP); vinedLog(level, cursor, random, config, vertical);
			}
			default -> {
				cursor.move(dir); log(level, cursor, random, config, horizontal);
				vinedLog(level, cursor.below(3), random, config, horizontal);
				cursor.move(dir); log(level, cursor, random, config, vertical);
				log(level, cursor.below(), random, config, vertical);
				vinedLog(level, cursor.below(2), random, config, vertical);
				cursor.move(dir); cursor.move(Direction.UP); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(dir); vinedLog(level, cursor, random, config, horizontal);
				cursor.move(Direction.UP); vinedLog(level, cursor, random, config, vertical);
			}
		}
		// Every limb ends in a canopy.
		canopy(level, cursor.immutable(), random, config);
	}

	/**
	 * A leaf canopy around {@code tip}: a plus below, a wide disc with hanging vines at its rim,
	 * two narrower discs above and a plus on top.
	 */
	private void canopy(WorldGenLevel level, BlockPos tip, RandomSource random, RuTreeConfig config) {
		// A canopy fills five layers, from one below the tip to three above it.
		plate(level, tip.below(), random, config);

		// The widest layer; its rim cells sometimes drop a vine.
		for (int dx = -3; dx <= 3; dx++) {
			for (int dz = -3; dz <= 3; dz++) {
				// For radius 3 this keeps 37 cells of the 7 by 7 square.
				if (!inDisc(dx, dz, 3)) continue;
				BlockPos layer = tip.offset(dx, 0, dz);
				RuGround.placeLeaf(level, layer, random, config.foliageProvider());
				// Rim cells are those outside the radius-2 disc. Each one drops a vine one time in
				// three.
				if (!inDisc(dx, dz, 2) && random.nextInt(3) == 0)
					hangVine(level, layer, random);
			}
		}

		// The next layer up, with a few leaves reaching out past its disc.
		BlockPos above = tip.above();
		disc(level, above, 2, random, config);
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			// Neither spot lies in the radius-2 disc: (3, 0) is past its square, and (2, 2) is
			// past its corner clip.
			RuGround.placeLeaf(level, above.relative(dir, 3), random, config.foliageProvider());
			RuGround.placeLeaf(level, above.relative(dir, 2).relative(dir.getClockWise(), 2), random,
					config.foliageProvider());
		}

		disc(level, tip.above(2), 2, random, config);
		plate(level, tip.above(3), random, config);
	}

	private static boolean inDisc(int dx, int dz, int radius) {
		// This is a square of the given radius with its corners clipped where |dx| + |dz| > radius
		// + 1. Radius 2 keeps (2, 1) but not (2, 2), which is 21 of 25 cells. Radius 3 keeps (3,
		// 1) but not (3, 2), which is 37 of 49.
		return Math.abs(dx) <= radius && Math.abs(dz) <= radius && Math.abs(dx) + Math.abs(dz) <= radius + 1;
	}

	/** A filled leaf disc with clipped corners. */
	private void disc(WorldGenLevel level, BlockPos center, int radius, RandomSource random, RuTreeConfig config) {
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				if (!inDisc(dx, dz, radius)) continue;
				BlockPos pos = center.offset(dx, 0, dz);
				RuGround.placeLeaf(level, pos, random, config.foliageProvider());
			}
		}
	}

	/** A horizontal plus of leaves. */
	private void plate(WorldGenLevel level, BlockPos center, RandomSource random, RuTreeConfig config) {
		RuGround.placeLeaf(level, center, random, config.foliageProvider());
		for (Direction dir : Direction.Plane.HORIZONTAL)
			RuGround.placeLeaf(level, center.relative(dir), random, config.foliageProvider());
	}

	/** A trunk log on the given axis; when it is placed, a vine hangs from it two times in three. */
	private void vinedLog(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config, Direction.Axis axis) {
		// A vine is only tried when placeTrunk reports the log was set, and then two times in
		// three.
		if (RuGround.placeTrunk(level, pos, random, config.trunkProvider(), axis) && random.nextInt(3) != 0)
			hangVine(level, pos, random);
	}

	private static void log(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config, Direction.Axis axis) {
		RuGround.placeTrunk(level, pos, random, config.trunkProvider(), axis);
	}

	/** A line of kapok vines hanging down through air, ending in a fully grown tip. */
	private static void hangVine(WorldGenLevel level, BlockPos attachment, RandomSource random) {
		// length is 0 to 9, so the loop places 1 to 10 blocks, the last as the tip.
		int length = random.nextInt(10);
		BlockPos below = attachment.below();
		for (int i = 0; i <= length; i++) {
			// At i 0 nothing has been placed yet and the block above is the attachment, so that
			// block is left as it is.
			if (!level.getBlockState(below).isAir()) {
				// The previous block becomes the tip.
				if (i != 0) level.setBlock(below.above(), vineTip(), 2);
				return;
			}
			level.setBlock(below, i == length ? vineTip()
				: ModBlocks.KAPOK_VINES_PLANT.get().defaultBlockState(), 2);
			below = below.below();
		}
	}

	private static BlockState vineTip() {
		// 25 is GrowingPlantHeadBlock's highest age, so the placed tip does not grow any further.
		return ModBlocks.KAPOK_VINES.get().defaultBlockState().setValue(GrowingPlantHeadBlock.AGE, 25);
	}

	/** A root running straight down until it meets an opening (hanging roots) or can go no further. */
	private void root(WorldGenLevel level, BlockPos start, RandomSource random, RuTreeConfig config) {
		// length is 4 or 5, and the loop runs length + 1 times, giving at most 5 or 6 blocks of
		// root.
		int length = 4 + random.nextInt(2);
		BlockPos.MutableBlockPos cursor = start.mutable();
		for (int i = 0; i <= length; i++) {
			// The opening test comes first: the hanging roots go into that block itself and end
			// the root.
			if (RuGround.rootMouth(level, cursor)) {
				level.setBlock(cursor, Blocks.HANGING_ROOTS.defaultBlockState(), 2);
				return;
			}
			if (!RuGround.rootMayDescend(level, cursor)) return;
			RuGround.placeTrunk(level, cursor, random, config.trunkProvider(), Direction.Axis.Y);
			cursor.move(Direction.DOWN);
		}
	}

	/** Now and then, a one-log branch stub on the trunk with leaves around its end. */
	private void placeBranchStub(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
		if (random.nextInt(10) != 0)
			return;
		// Each of the four sides is equally likely.
		Direction direction = switch (random.nextInt(4)) {
			case 0 -> Direction.NORTH;
			case 1 -> Direction.SOUTH;
			case 2 -> Direction.EAST;
			default -> Direction.WEST;
		};
		BlockPos tip = pos.relative(direction);
		log(level, tip, random, config, direction.getAxis());
		RuGround.placeLeaf(level, tip.above(), random, config.foliageProvider());
		RuGround.placeLeaf(level, tip.relative(direction), random, config.foliageProvider());
		RuGround.placeLeaf(level, tip.relative(direction.getClockWise()), random, config.foliageProvider());
		RuGround.placeLeaf(level, tip.relative(direction.getCounterClockWise()), random, config.foliageProvider());
	}
}
