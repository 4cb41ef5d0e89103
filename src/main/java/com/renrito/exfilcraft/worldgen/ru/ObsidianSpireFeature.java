/*
 * Grows an obsidian spire on cobalt nylium: place climbs a column from the origin, writes plain
 * obsidian into each cell, and at random adds cobalt obsidian beside it and blobs around it. The
 * climb goes on through air and through either kind of obsidian, so blobs already placed above the
 * current cell are climbed through. It stops at any other block or at the edge of the bounding box
 * or of the build height. Every write goes through set, which drops positions outside the bounds
 * from GenBounds.
 */
package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.worldgen.util.GenBounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class ObsidianSpireFeature extends Feature<NoneFeatureConfiguration> {
	public ObsidianSpireFeature() {
		super(NoneFeatureConfiguration.CODEC);
	}

	@Override
	public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
		BlockPos origin = context.origin();
		WorldGenLevel level = context.level();
		RandomSource random = context.random();
		BoundingBox bounds = GenBounds.of(level, origin);
		// Grows only on cobalt nylium.
		if (!level.getBlockState(origin.below()).is(ModBlocks.COBALT_NYLIUM.get()))
			return false;
		if (!level.isEmptyBlock(origin) || level.isEmptyBlock(origin.below()))
			return false;
		BlockPos.MutableBlockPos placePos = origin.mutable();

		// Any cobalt obsidian the column passes through is turned into plain obsidian.
		while (level.isEmptyBlock(placePos) || level.getBlockState(placePos).is(ModBlocks.COBALT_OBSIDIAN.get()) ||
			level.getBlockState(placePos).is(Blocks.OBSIDIAN)) {
			if (level.isOutsideBuildHeight(placePos) || !bounds.isInside(placePos))
				return true;
			set(level, bounds, placePos, false);
			for (Direction direction : Direction.Plane.HORIZONTAL) {
				// On each level, each of the four sides has a one-in-four chance of a cobalt
				// block, and each such side has a further one-in-three chance of a blob, so one
				// level can start up to four blobs.
				if (random.nextInt(4) == 0) {
					BlockPos side = placePos.relative(direction);
					set(level, bounds, side, true);
					if (random.nextInt(3) == 0)
						placeBlob(level, bounds, placePos, random);
				}
			}
			placePos.move(Direction.UP);
		}
		return true;
	}

	/** A small or large blob at or beside the column. */
	private void placeBlob(WorldGenLevel level, BoundingBox bounds, BlockPos pos, RandomSource random) {
		// In cases 0 to 3, each base extends north and east, so every small 2x2 square includes
		// the column cell. Cases 4 to 7 centre a large blob on a diagonal neighbour.
		switch (random.nextInt(8)) {
			case 0: placeSmallBlob(level, bounds, pos, random); break;
			case 1: placeSmallBlob(level, bounds, pos.south(), random); break;
			case 2: placeSmallBlob(level, bounds, pos.west(), random); break;
			case 3: placeSmallBlob(level, bounds, pos.south().west(), random); break;
			case 4: placeLargeBlob(level, bounds, pos.north().east(), random); break;
			case 5: placeLargeBlob(level, bounds, pos.north().west(), random); break;
			case 6: placeLargeBlob(level, bounds, pos.south().east(), random); break;
			default: placeLargeBlob(level, bounds, pos.south().west(), random); break;
		}
	}

	/** Eight blocks: a 2x2 square, two high. */
	private void placeSmallBlob(WorldGenLevel level, BoundingBox bounds, BlockPos pos, RandomSource random) {
		for (int y = 0; y <= 1; y++) {
			BlockPos base = pos.above(y);
			placeBlobBlock(level, bounds, base, random);
			placeBlobBlock(level, bounds, base.north(), random);
			placeBlobBlock(level, bounds, base.east(), random);
			placeBlobBlock(level, bounds, base.north().east(), random);
		}
	}

	/** A 3x3 square with a plus shape above and below it. */
	private void placeLargeBlob(WorldGenLevel level, BoundingBox bounds, BlockPos pos, RandomSource random) {
		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				// Corners take only y = 0, while the middle row and column span y -1 to 1, giving
				// 4 + 5 * 3 = 19 positions.
				int yscan = x != 0 && z != 0 ? 0 : 1;
				for (int y = -yscan; y <= yscan; y++)
					placeBlobBlock(level, bounds, pos.offset(x, y, z), random);
			}
		}
	}

	private void placeBlobBlock(WorldGenLevel level, BoundingBox bounds, BlockPos pos, RandomSource random) {
		// Only air is filled, so a blob never replaces the column or the terrain; nine times in
		// ten the new block is cobalt obsidian.
		if (level.getBlockState(pos).isAir())
			set(level, bounds, pos, random.nextInt(10) != 0);
	}

	private void set(WorldGenLevel level, BoundingBox bounds, BlockPos pos, boolean cobalt) {
		if (!bounds.isInside(pos))
			return;
		level.setBlock(pos, cobalt ? ModBlocks.COBALT_OBSIDIAN.get().defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState(),
			Block.UPDATE_CLIENTS);
	}
}
