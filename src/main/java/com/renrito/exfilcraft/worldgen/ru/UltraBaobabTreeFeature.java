/*
 * A larger variant of BaobabTreeFeature. It overrides the shape hooks the base class calls: a 3x3
 * trunk footprint, one limb in each horizontal direction from the crown, a fixed table of limb
 * walk strings, and a thicker leaf plate. How these pieces are combined into a tree is decided by
 * the base class.
 */
package com.renrito.exfilcraft.worldgen.ru;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public class UltraBaobabTreeFeature extends BaobabTreeFeature {

    /**
     * A constant table handed to the base class through limbWalks. Its entries are interpreted
     * there.
     */
    private static final String[] WALKS =
            { "OOU", "UOOU", "OUU", "OUUU", "OOUU", "OOUUU", "OO", "OOO" };

    @Override
    protected BlockPos[] trunkCells(BlockPos origin) {
        // Nine logs in a 3x3 square (origin plus all eight neighbours).
        BlockPos[] cells = new BlockPos[9];
        int index = 0;
        // With dx in the outer loop, the cells fill rows of constant x, moving west to east. The
        // origin lands at index 4.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                cells[index++] = origin.offset(dx, 0, dz);
            }
        }
        return cells;
    }

    @Override
    protected Map<BlockPos, Direction> limbs(BlockPos crown) {
        // One limb in each of the four horizontal directions.
        Map<BlockPos, Direction> limbs = new LinkedHashMap<>();
        for (Direction heading : Direction.Plane.HORIZONTAL) {
            limbs.put(crown.relative(heading), heading);
        }
        return limbs;
    }

    @Override
    protected String[] limbWalks() { return WALKS; }

    @Override
    protected void placePlate(WorldGenLevel level, BlockPos leaf, RandomSource rand, RuTreeConfig config) {
        // Wide plate at the leaf's level, a smaller layer above and a small cross below.
        plateCore(level, leaf, rand, config);

        // Offsets 1 and 2 on the diagonals, plus arms at 2 and 3, widen the main layer beyond what
        // plateCore sets.
        diagonals(level, leaf, 1, rand, config);
        diagonals(level, leaf, 2, rand, config);
        arms(level, leaf, 2, rand, config);
        arms(level, leaf, 3, rand, config);

        BlockPos top = leaf.above();
        leaf(level, top, rand, config);
        plus(level, top, 1, rand, config);
        plus(level, top, 2, rand, config);
        diagonals(level, top, 1, rand, config);

        BlockPos bottom = leaf.below();
        leaf(level, bottom, rand, config);
        plus(level, bottom, 1, rand, config);
    }
}
