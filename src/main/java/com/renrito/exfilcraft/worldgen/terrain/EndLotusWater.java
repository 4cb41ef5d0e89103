package com.renrito.exfilcraft.worldgen.terrain;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;

/**
 * Water probes for the lotus features: find the fluid below a position, then either its lowest fluid cell (stalk home) or the first empty cell above it (pad home); null where no such spot is found.
 */
final class EndLotusWater {
    /**
     * How far down from the start the fluid is searched for.
     */
    private static final int SEARCH = 8;

    /**
     * How far down bedTop walks toward the bottom of the water.
     */
    private static final int MAX_DEPTH = 12;

    private EndLotusWater() {
    }

    /**
     * The lowest fluid cell in the column: the first fluid cell whose block below holds no fluid, or null if none is found within range.
     */
    static BlockPos bedTop(WorldGenLevel level, BlockPos from) {
        BlockPos.MutableBlockPos cursor = intoWater(level, from);

        if (cursor == null) {
            return null;
        }

        // Checks up to 13 cells. Water deeper than that below the first fluid cell gives null.
        for (int depth = 0; depth <= MAX_DEPTH; depth++) {
            if (level.getFluidState(cursor.below()).isEmpty()) {
                return cursor.immutable();
            }

            cursor.move(Direction.DOWN);
        }

        return null;
    }

    /**
     * The first cell above the fluid in [from]'s column, if it is empty; null if it is blocked or no such cell is found within range.
     */
    static BlockPos waterline(WorldGenLevel level, BlockPos from) {
        BlockPos.MutableBlockPos cursor = intoWater(level, from);

        if (cursor == null) {
            return null;
        }

        // The climb matters only when the start is already underwater; from above, the first fluid
        // cell found is the surface.
        for (int climb = 0; climb <= MAX_DEPTH + 2; climb++) {
            cursor.move(Direction.UP);

            if (level.getFluidState(cursor).isEmpty()) {
                // A non-empty cell over the fluid means there is no pad spot.
                return level.isEmptyBlock(cursor) ? cursor.immutable() : null;
            }
        }

        return null;
    }

    /**
     * Walks down from [from] to the first fluid cell within [SEARCH] steps, going no lower than the minimum height + 1; null if none is found.
     */
    private static BlockPos.MutableBlockPos intoWater(WorldGenLevel level, BlockPos from) {
        BlockPos.MutableBlockPos cursor = from.mutable();

        // Checks the start and 8 cells below it.
        for (int i = 0; i <= SEARCH; i++) {
            if (!level.getFluidState(cursor).isEmpty()) {
                return cursor;
            }

            // Stops at one above the minimum height instead of searching the bottom layers.
            if (cursor.getY() <= level.getMinY() + 1) {
                return null;
            }

            cursor.move(Direction.DOWN);
        }

        return null;
    }
}
