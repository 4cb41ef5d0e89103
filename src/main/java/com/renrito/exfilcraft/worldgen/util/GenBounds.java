package com.renrito.exfilcraft.worldgen.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Generation bounds for worldgen features: a fixed bounding box around the feature area.
 */
public final class GenBounds {

    private GenBounds() {}

    /** Default 3x3-chunk box centered on {@code origin}. */
    public static BoundingBox of(WorldGenLevel level, BlockPos origin) {
        // Arithmetic shift floors negatives, so x = -1 lands in chunk -1, not 0.
        int cx = origin.getX() >> 4;
        int cz = origin.getZ() >> 4;
        // Spans chunks cx-1 to cx+1 at full height; origin x=20 gives cx=1, X 0..47.
        return new BoundingBox(
                (cx - 1) << 4, level.getMinY(), (cz - 1) << 4,
                ((cx + 2) << 4) - 1, level.getMaxY(), ((cz + 2) << 4) - 1);
    }
}
