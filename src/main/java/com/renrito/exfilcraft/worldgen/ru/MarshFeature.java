package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Turns shallow water at sea level into marsh: patches of grass, dirt
 * fill and shallow pools, spread over a few random blobs.
 */
public class MarshFeature extends Feature<NoneFeatureConfiguration> {
	/** The only height at which cells are treated. */
	private static final int SEA_LEVEL = 62;

	public MarshFeature() {
		super(NoneFeatureConfiguration.CODEC);
	}

	@Override
	public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
		WorldGenLevel level = context.level();
		RandomSource random = context.random();
		BlockPos pos = context.origin();
		// An origin at or below three blocks above the world bottom places nothing and reports
		// failure.
		if (pos.getY() <= level.getMinY() + 3)
			return false;
		for (int i = 0; i < 3; i++) {
			// Each half-extent is 2 to 5. The radius is their average plus 0.5. For example, 2, 3
			// and 4 give 9 × 0.333 + 0.5 ≈ 3.5.
			int xr = random.nextInt(4) + 2;
			int yr = random.nextInt(4) + 2;
			int zr = random.nextInt(4) + 2;
			float radius = (xr + yr + zr) * 0.333F + 0.5F;
			// The box spans pos.y ± yr, but only cells at exactly SEA_LEVEL inside the sphere are
			// treated. A blob whose range misses that height changes nothing.
			for (BlockPos target : BlockPos.betweenClosed(
				pos.offset(-xr, -yr, -zr), pos.offset(xr, yr, zr)))
				if (target.distSqr(pos) <= radius * radius && target.getY() == SEA_LEVEL)
					treat(level, target.immutable(), random);
			// Each later blob drifts by -1 or 0 on x and z and by 0 or -1 on y, so the blobs trail
			// west, north and down.
			pos = pos.offset(-1 + random.nextInt(2), -random.nextInt(2), -1 + random.nextInt(2));
		}
		return true;
	}

	/**
	 * A water cell at sea level. Water over a mud floor is left alone;
	 * otherwise the cell becomes grass or its water column is partly
	 * filled with dirt.
	 */
	private void treat(WorldGenLevel level, BlockPos pos, RandomSource random) {
		// Water standing on mud keeps its water.
		if (level.getBlockState(level.getHeightmapPos(Heightmap.Types.OCEAN_FLOOR, pos).below()).is(Blocks.MUD)
			&& level.isWaterAt(pos))
			return;
		// Skip cells with an air gap in the five blocks below.
		for (int d = 1; d <= 5; d++)
			if (level.isEmptyBlock(pos.below(d)))
				return;
		// Treatment 4, one roll in five, leaves the cell as it is. Water five blocks down also
		// skips the cell, as does a cell that holds no water itself.
		int treatment = random.nextInt(5);
		if (treatment > 3 || level.getFluidState(pos.below(5)).is(FluidTags.WATER) || !level.isWaterAt(pos))
			return;
		switch (treatment) {
			case 0 -> {
				level.setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), 2);
				clearPad(level, pos.above());
				tuft(level, pos, random);
				// Dirt goes into water found one to four blocks below, so the grass sits on a
				// solid column.
				fillWithDirt(level, pos, 1);
			}
			case 1 -> fillWithDirt(level, pos, 1);
			case 2 -> {
				// Cases 2 and 3 keep one or two blocks of water under the surface and fill only
				// beneath them, which makes pools one or two deep.
				waterIfAir(level, pos.below());
				fillWithDirt(level, pos, 2);
			}
			default -> {
				waterIfAir(level, pos.below());
				waterIfAir(level, pos.below(2));
				fillWithDirt(level, pos, 3);
			}
		}
	}

	/** Removes a lily pad or duckweed left floating over the new grass. */
	private void clearPad(WorldGenLevel level, BlockPos pos) {
		if (level.getBlockState(pos).is(Blocks.LILY_PAD)
			|| level.getBlockState(pos).is(ModBlocks.DUCKWEED.get()))
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
	}

	/** Short grass on half the rolls, tall grass on a quarter, nothing otherwise. */
	private void tuft(WorldGenLevel level, BlockPos pos, RandomSource random) {
		if (!level.getBlockState(pos.above()).isAir()
			|| !level.getBlockState(pos.above(2)).isAir())
			return;
		// Rolls 0 and 1 give short grass and roll 2 tall grass; roll 3 places nothing.
		int roll = random.nextInt(4);
		if (roll <= 1) {
			level.setBlock(pos.above(), Blocks.SHORT_GRASS.defaultBlockState(), 2);
		} else if (roll == 2) {
			level.setBlock(pos.above(), Blocks.TALL_GRASS.defaultBlockState()
				.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER), 2);
			// The upper half goes in only if the lower half actually stayed, so a lone upper half
			// is never placed.
			if (level.getBlockState(pos.above()).is(Blocks.TALL_GRASS))
				level.setBlock(pos.above(2), Blocks.TALL_GRASS.defaultBlockState()
					.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER), 2);
		}
	}

	private void fillWithDirt(WorldGenLevel level, BlockPos pos, int from) {
		for (int d = from; d <= 4; d++)
			if (level.isWaterAt(pos.below(d)))
				level.setBlock(pos.below(d), Blocks.DIRT.defaultBlockState(), 2);
	}

	private void waterIfAir(WorldGenLevel level, BlockPos pos) {
		if (level.getBlockState(pos).is(Blocks.AIR))
			level.setBlock(pos, Blocks.WATER.defaultBlockState(), 2);
	}
}
