package com.renrito.exfilcraft.worldgen.ru;

import com.renrito.exfilcraft.block.BeardBlock;
import com.renrito.exfilcraft.block.JoshuaLeavesBlock;
import com.renrito.exfilcraft.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * The Joshua Tree crown - a two-block {@link JoshuaLeavesBlock Joshua leaf cluster} ringed with
 * {@link BeardBlock beard} blocks, set on a Joshua log trunk.
 */
final class JoshuaCrown {

	/**
	 * Beard only goes into replaceable spots inside the build height. Flag 2 sends the change to
	 * clients without neighbour updates.
	 */
	private JoshuaCrown() {}

	/** Lays the crown on {@code pos}: beard around it, the leaf cluster above it. */
	static void place(WorldGenLevel level, BlockPos pos) {
		// Beard on each horizontal side, facing away from the centre.
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			BlockPos beardPos = pos.relative(dir);
			if (level.getBlockState(beardPos).canBeReplaced() && !level.isOutsideBuildHeight(beardPos)) {
				level.setBlock(beardPos, ModBlocks.JOSHUA_BEARD.get().defaultBlockState().setValue(BeardBlock.FACING, dir), 2);
			}
		}
		// The lower half sits one block above the centre and the upper half two above. Each half
		// is checked on its own, so one can be set without the other.
		placeLeafHalf(level, pos.above(), DoubleBlockHalf.LOWER);
		placeLeafHalf(level, pos.above(2), DoubleBlockHalf.UPPER);
	}

	/** A natural leaf cluster block with the given {@link DoublePlantBlock#HALF half}, if the spot is free. */
	private static void placeLeafHalf(WorldGenLevel level, BlockPos pos, DoubleBlockHalf half) {
		if (level.getBlockState(pos).canBeReplaced() && !level.isOutsideBuildHeight(pos)) {
			level.setBlock(pos,
					ModBlocks.JOSHUA_LEAVES.get().defaultBlockState().setValue(JoshuaLeavesBlock.NATURAL, true).setValue(DoublePlantBlock.HALF, half),
					2);
		}
	}

	/**
	 * Trunk wood - a Joshua log on the given axis, never replacing an existing block.
	 */
	static void placeLog(WorldGenLevel level, BlockPos pos, Direction.Axis axis) {
		if (level.getBlockState(pos).canBeReplaced() && !level.isOutsideBuildHeight(pos)) {
			// trySetValue leaves the state as it is when the log block has no AXIS property.
			level.setBlock(pos, ModBlocks.JOSHUA_LOG.get().defaultBlockState().trySetValue(RotatedPillarBlock.AXIS, axis), 2);
		}
	}
}
