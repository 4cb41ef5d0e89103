package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;

// Shared building pieces for cypress-shaped trees: foliage pads, hanging moss,
// moss caps, roots and logs.
public abstract class AbstractCypressFeature extends Feature<RuTreeConfig> {

	protected AbstractCypressFeature() {
		super(RuTreeConfig.CODEC);
	}

	/**
	 * Fills a rounded foliage bed of radius r at the centre's height. Example with r=2: the corner
	 * (2,2) sums to 4 and is cut, while (2,1) sums to 3 and stays.
	 */
	protected void pad(WorldGenLevel level, BlockPos centre, int r, boolean withMoss,
			RandomSource random, RuTreeConfig config) {
		for (int dx = -r; dx <= r; dx++) {
			for (int dz = -r; dz <= r; dz++) {
				// Rounded rather than a square, so the bed wears a natural outline.
				if (Math.abs(dx) + Math.abs(dz) <= r + 1) {
					BlockPos cell = centre.offset(dx, 0, dz);
					RuGround.placeLeaf(level, cell, random, config.foliageProvider());
					// Moss hangs only from the outermost ring of the square, from about half of
					// the cells the rounding kept.
					if (withMoss && Math.max(Math.abs(dx), Math.abs(dz)) == r && random.nextInt(2) == 0) {
						hangMoss(level, cell, random);
					}
				}
			}
		}
	}

	// A strand of Spanish moss hanging down from below the given block; it stops
	// early at the first non-air block and always ends in a head.
	protected static void hangMoss(WorldGenLevel level, BlockPos from, RandomSource random) {
		// From 0 to 5, so an unblocked strand is one to six blocks long.
		int length = random.nextInt(6);
		BlockPos at = from.below();
		for (int i = 0; i <= length; i++) {
			if (!level.getBlockState(at).isAir()) {
				// If the very first block is occupied, nothing is placed. Otherwise the last plant
				// placed becomes the head.
				if (i != 0) level.setBlock(at.above(), tip(), 2);
				return;
			}
			level.setBlock(at, i == length ? tip() : ModBlocks.SPANISH_MOSS_PLANT.get().defaultBlockState(), 2);
			at = at.below();
		}
	}

	// The moss head, with its age set to 25.
	private static net.minecraft.world.level.block.state.BlockState tip() {
		return ModBlocks.SPANISH_MOSS.get().defaultBlockState()
				.setValue(net.minecraft.world.level.block.GrowingPlantHeadBlock.AGE, 25);
	}

	// Sometimes lays a moss carpet on top; rarely turns the top block into moss,
	// possibly with a green bioshroom above it.
	protected static void capWithMoss(WorldGenLevel level, BlockPos top, RandomSource random) {
		if (!level.getBlockState(top.above()).isAir()) return;
		// A bioshroom placed below can replace this carpet. All writes go to top or the block just
		// above it.
		if (random.nextInt(2) == 0) {
			level.setBlock(top.above(), net.minecraft.world.level.block.Blocks.MOSS_CARPET.defaultBlockState(), 2);
		}
		if (random.nextInt(7) == 0) {
			if (random.nextInt(2) == 0) {
				level.setBlock(top.above(), ModBlocks.GREEN_BIOSHROOM.get().defaultBlockState(), 2);
			}
			level.setBlock(top, net.minecraft.world.level.block.Blocks.MOSS_BLOCK.defaultBlockState(), 2);
		}
	}

	// Extends a root a few blocks downward, ending in hanging roots at an opening.
	protected void placeRoot(WorldGenLevel level, BlockPos pos, RandomSource random, RuTreeConfig config) {
		// Four or five, so up to five or six cells are tried.
		int depth = random.nextInt(2) + 4;
		BlockPos.MutableBlockPos at = pos.mutable();
		for (int i = 0; i <= depth; i++) {
			// The opening test comes before the descent test, so an opening gets hanging roots
			// rather than a log.
			if (RuGround.rootMouth(level, at)) {
				level.setBlock(at, Blocks.HANGING_ROOTS.defaultBlockState(), 2);
				return;
			}
			if (!RuGround.rootMayDescend(level, at)) return;
			RuGround.placeTrunk(level, at, random, config.trunkProvider(), Direction.Axis.Y);
			at.move(Direction.DOWN);
		}
	}

	// Places a trunk block along the given axis.
	protected static void log(WorldGenLevel level, BlockPos pos, RandomSource random,
			RuTreeConfig config, Direction.Axis axis) {
		RuGround.placeTrunk(level, pos, random, config.trunkProvider(), axis);
	}
}
