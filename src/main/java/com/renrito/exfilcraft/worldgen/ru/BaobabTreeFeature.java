package com.renrito.exfilcraft.worldgen.ru;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

// Base for baobab-style trees: a multi-cell trunk whose crown sends out limbs,
// each walking outward and upward to a foliage plate. Subclasses supply the trunk
// cells, the limbs, the walks and the plates.
public abstract class BaobabTreeFeature extends Feature<RuTreeConfig> {

	protected BaobabTreeFeature() {
		super(RuTreeConfig.CODEC);
	}

	// The cells that make up the trunk.
	protected abstract BlockPos[] trunkCells(BlockPos origin);

	// Where the limbs leave the top, and which way each lies.
	protected abstract Map<BlockPos, Direction> limbs(BlockPos crown);

	// How each limb steps out and steps up to its plate: 'O' outward, anything else up.
	// One is picked at random per limb.
	protected abstract String[] limbWalks();

	// The foliage placed at the end of a limb.
	protected abstract void placePlate(WorldGenLevel level, BlockPos centre,
			RandomSource random, RuTreeConfig config);

	@Override
	public boolean place(FeaturePlaceContext<RuTreeConfig> context) {
		WorldGenLevel level = context.level();
		// The survey, trunk and crown all work from this anchor.
		BlockPos origin = originOf(context.origin());
		RandomSource random = context.random();
		RuTreeConfig config = context.config();
		int height = config.height(random);

		// A 3x3 column must be free for the full trunk height.
		var check = origin.mutable();
		// Covers the same height+1 levels the trunk fills, and nothing is placed until every cell
		// passes.
		for (int i = 0; i <= height; i++) {
			for (int dx = -1; dx <= 1; dx++) {
				for (int dz = -1; dz <= 1; dz++) {
					if (!RuGround.canBuildAt(level, check.offset(dx, 0, dz))) return false;
				}
			}
			check.move(Direction.UP);
		}

		BlockPos[] cells = trunkCells(origin);
		// Roots run first, while the trunk cells still hold what the survey passed.
		for (BlockPos cell : cells) placeRoot(level, cell, random, config);
		// Each cell gets height+1 stacked logs, levels 0 to height.
		for (int i = 0; i <= height; i++) {
			for (BlockPos cell : cells) {
				RuGround.placeTrunk(level, cell.above(i), random, config.trunkProvider(), Direction.Axis.Y);
			}
		}

		// One block above the top trunk layer of the anchor column.
		var crown = origin.above(height + 1);
		RuGround.placeTrunk(level, crown, random, config.trunkProvider(), Direction.Axis.Y);
		limbs(crown).forEach((at, direction) -> {
			RuGround.placeTrunk(level, at, random, config.trunkProvider(), Direction.Axis.Y);
			placeLimb(level, at, direction, random, config);
		});
		return true;
	}

	// Lets a subclass move the anchor the tree is built from.
	protected BlockPos originOf(BlockPos origin) {
		return origin;
	}

	// Follows one randomly chosen walk from the limb's start, then places a plate
	// where the walk ends.
	private void placeLimb(WorldGenLevel level, BlockPos from, Direction direction,
			RandomSource random, RuTreeConfig config) {
		String[] walks = limbWalks();
		// limbWalks must return at least one walk, since nextInt rejects a bound of zero.
		String walk = walks[random.nextInt(walks.length)];
		var at = from.mutable();
		// Each step moves before placing, so the start is not placed again. Example "OOU": two
		// logs outward along the limb's axis, then one upright log, with the plate on that last
		// cell. An empty walk puts the plate on the start.
		for (int i = 0; i < walk.length(); i++) {
			boolean outward = walk.charAt(i) == 'O';
			at.move(outward ? direction : Direction.UP);
			RuGround.placeTrunk(level, at, random, config.trunkProvider(),
					outward ? direction.getAxis() : Direction.Axis.Y);
		}
		placePlate(level, at.immutable(), random, config);
	}

	// A central log with a short stub on each side, each stub ringed with leaves.
	protected void plateCore(WorldGenLevel level, BlockPos centre, RandomSource random, RuTreeConfig config) {
		RuGround.placeTrunk(level, centre, random, config.trunkProvider(), Direction.Axis.Y);
		// Neighbouring stubs share a side leaf: the north stub's clockwise cell is the same corner
		// as the east stub's counter-clockwise cell, so each corner is set twice.
		for (Direction side : Direction.Plane.HORIZONTAL) {
			BlockPos stub = centre.relative(side);
			RuGround.placeTrunk(level, stub, random, config.trunkProvider(), side.getAxis());
			leaf(level, stub.above(), random, config);
			leaf(level, stub.relative(side), random, config);
			leaf(level, stub.relative(side.getClockWise()), random, config);
			leaf(level, stub.relative(side.getCounterClockWise()), random, config);
		}
	}

	// Three leaves across each horizontal direction at distance d.
	protected void arms(WorldGenLevel level, BlockPos centre, int d, RandomSource random, RuTreeConfig config) {
		for (Direction side : Direction.Plane.HORIZONTAL) {
			// Example with d=2 toward north: a leaf two blocks north of the centre and one to each
			// side of it.
			BlockPos tip = centre.relative(side, d);
			leaf(level, tip, random, config);
			leaf(level, tip.relative(side.getClockWise()), random, config);
			leaf(level, tip.relative(side.getCounterClockWise()), random, config);
		}
	}

	/**
	 * Four leaves on the corners at (±d, ±d) from the centre.
	 */
	protected void diagonals(WorldGenLevel level, BlockPos centre, int d, RandomSource random, RuTreeConfig config) {
		leaf(level, centre.north(d).east(d), random, config);
		leaf(level, centre.north(d).west(d), random, config);
		leaf(level, centre.south(d).east(d), random, config);
		leaf(level, centre.south(d).west(d), random, config);
	}

	/**
	 * Four leaves straight out at distance d.
	 */
	protected void plus(WorldGenLevel level, BlockPos centre, int d, RandomSource random, RuTreeConfig config) {
		for (Direction side : Direction.Plane.HORIZONTAL) {
			leaf(level, centre.relative(side, d), random, config);
		}
	}

	protected void leaf(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
		RuGround.placeLeaf(level, pos, random, config.foliageProvider());
	}

	// Extends a root a few blocks downward, ending in hanging roots at an opening.
	private void placeRoot(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
		// Four or five, so up to five or six cells are tried. An opening is tested before descent,
		// so it gets hanging roots rather than a log.
		int depth = random.nextInt(2) + 4;
		var at = pos.mutable();
		for (int i = 0; i <= depth; i++) {
			if (RuGround.rootMouth(level, at)) {
				level.setBlock(at, Blocks.HANGING_ROOTS.defaultBlockState(), 2);
				return;
			}
			if (!RuGround.rootMayDescend(level, at)) return;
			RuGround.placeTrunk(level, at, random, config.trunkProvider(), Direction.Axis.Y);
			at.move(Direction.DOWN);
		}
	}
}
