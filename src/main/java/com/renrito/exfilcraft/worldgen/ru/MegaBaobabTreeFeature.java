/*
 * Supplies the hooks that BaobabTreeFeature calls for its large variant: a shifted origin, a 2x2
 * trunk, one limb per trunk corner with step patterns, and a two-layer leaf plate.
 */
package com.renrito.exfilcraft.worldgen.ru;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public class MegaBaobabTreeFeature extends BaobabTreeFeature {
	/** Step patterns for the limbs. */
	private static final String[] WALKS = {
		"OOU",
		"UOOU",
		"OUU",
			"OUU",
		"OOUU",
		"OOUU",
		"OO",
		"OO"
	};

	@Override
	protected BlockPos originOf(BlockPos origin) {
		// After this shift, the context origin becomes the north-west corner of the 2x2 trunk
		// built by trunkCells.
		return origin.south();
	}

	@Override
	protected BlockPos[] trunkCells(BlockPos origin) {
		return new BlockPos[] {
			origin, origin.north(), origin.east(), origin.north().east()
		};
	}

	/** One limb per trunk cell, each facing away from the trunk. */
	@Override
	protected Map<BlockPos, Direction> limbs(BlockPos cell) {
		// A LinkedHashMap keeps insertion order, so the limbs are always visited in the same
		// order.
		Map<BlockPos, Direction> limbs = new LinkedHashMap<>();
		limbs.put(cell, Direction.WEST);
		limbs.put(cell.north(), Direction.NORTH);
		limbs.put(cell.north().east(), Direction.EAST);
		limbs.put(cell.east(), Direction.SOUTH);
		return limbs;
	}

	@Override
	protected String[] limbWalks() {
		// This returns the static array itself, so a change made by any caller reaches every tree.
		return WALKS;
	}

	@Override
	protected void placePlate(WorldGenLevel level, BlockPos center, RandomSource random, RuTreeConfig config) {
		plateCore(level, center, random, config);
		diagonals(level, center, 1, random, config);
		arms(level, center, 2, random, config);
		// A smaller layer on top, with randomly filled corners.
		BlockPos above = center.above();
		leaf(level, above, random, config);
		plus(level, above, 1, random, config);
		// Each of the four upper corners gets a leaf on its own one-in-three roll, so on average
		// 4/3 corners are filled.
		if (random.nextInt(3) == 0)
			leaf(level, above.north().east(), random, config);
		if (random.nextInt(3) == 0)
			leaf(level, above.north().west(), random, config);
		if (random.nextInt(3) == 0)
			leaf(level, above.south().east(), random, config);
		if (random.nextInt(3) == 0)
			leaf(level, above.south().west(), random, config);
	}
}
