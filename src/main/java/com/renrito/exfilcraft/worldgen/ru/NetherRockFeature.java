package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class NetherRockFeature extends Feature<NoneFeatureConfiguration> {
	/** Blocks above the origin that must be buildable. */
	private static final int CLEARANCE = 5;
	/** How far below the top a foot reaches. */
	private static final int FOOT_DEPTH = 2;

	public NetherRockFeature() {
		super(NoneFeatureConfiguration.CODEC);
	}

	@Override
	public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
		WorldGenLevel level = context.level();
		BlockPos origin = context.origin();
		RandomSource random = context.random();
		// Needs room above the origin.
		BlockPos.MutableBlockPos check = origin.mutable();
		// CLEARANCE + 1 = 6 cells are checked, from the origin through five above it.
		for (int i = 0; i <= CLEARANCE; i++) {
			if (!RuGround.canBuildAt(level, check))
				return false;
			check.move(Direction.UP);
		}
		// The four columns form a 2x2 block, the same squares as the feet.
		BlockPos[] columns = new BlockPos[] {
			origin, origin.north(), origin.north().east(), origin.east()
		};
		int[] heights = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// Each column is 1 to 3 blocks tall.
			heights[i] = random.nextInt(3);
			placeFoot(level, columns[i]);
		}
		for (int i = 0; i < columns.length; i++) {
			for (int y = 0; y <= heights[i]; y++) {
				BlockPos pos = columns[i].above(y);
				placeBone(level, pos);
				// Two times in three a bone top block is overgrown.
				if (y == heights[i] && random.nextInt(3) != 0
						&& level.getBlockState(pos).is(Blocks.BONE_BLOCK))
					level.setBlock(pos, ModBlocks.OVERGROWN_BONE_BLOCK.get()
						.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
		return true;
	}

	/**
	 * Sinks a column's foot into the ground, turning nylium into netherrack.
	 * The descent stops at open air, but only once it has reached through
	 * nylium; a foot planted on ordinary ground goes all the way down.
	 */
	private static void placeFoot(WorldGenLevel level, BlockPos top) {
		boolean throughNylium = false;
		BlockPos.MutableBlockPos pos = top.mutable();
		// The foot covers FOOT_DEPTH + 1 = 3 cells, starting at the column's own base cell.
		for (int i = 0; i <= FOOT_DEPTH; i++) {
			if (level.getBlockState(pos).is(ModBlocks.GLISTERING_NYLIUM.get())) {
				throughNylium = true;
				level.setBlock(pos, Blocks.NETHERRACK.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
			// On the second step, the block below becomes netherrack unless
			// there is air two below.
			if (i == 1 && !level.getBlockState(pos.below(2)).isAir())
				level.setBlock(pos.below(), Blocks.NETHERRACK.defaultBlockState(), Block.UPDATE_CLIENTS);
			placeBone(level, pos);
			pos.move(Direction.DOWN);
			// Air is tested at the next cell down, after the move, so the foot never places bone
			// into that air once it has passed nylium.
			if (throughNylium && level.getBlockState(pos).isAir())
				return;
		}
	}

	/** Places a bone block where the ground allows, converting grass below. */
	private static void placeBone(WorldGenLevel level, BlockPos pos) {
		if (level.isOutsideBuildHeight(pos))
			return;
		// When convertGrass reports true, no bone is placed in this cell; only the ground below is
		// converted.
		if (RuGround.convertGrass(level, pos)) {
			RuGround.convertGrassBelow(level, pos);
			return;
		}
		if (!RuGround.isReplaceable(level, pos))
			return;
		BlockState state = Blocks.BONE_BLOCK.defaultBlockState();
		level.setBlock(pos, state, Block.UPDATE_CLIENTS);
		RuGround.convertGrassBelow(level, pos);
	}
}
