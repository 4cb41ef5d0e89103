package com.renrito.exfilcraft.worldgen.inject;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.SurfaceRules;

/**
 * True where the surface heights of a column's four neighbours differ by between
 * {@code minDifference} and {@code maxDifference} blocks. The result is computed
 * once per column and reused for the rest of that column.
 */
public record RuSlopeCondition(int minDifference, int maxDifference) implements SurfaceRules.ConditionSource {
    /**
     * Neither field is range-checked; if min_difference is greater than max_difference, the
     * condition can never be true.
     */
    public static final MapCodec<RuSlopeCondition> CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                            Codec.INT.fieldOf("min_difference").forGetter(RuSlopeCondition::minDifference),
                            Codec.INT.fieldOf("max_difference").forGetter(RuSlopeCondition::maxDifference))
                    .apply(i, RuSlopeCondition::new));

    /** A condition that qualifies wherever the spread reaches at least this many blocks. */
    public static SurfaceRules.ConditionSource atLeast(int minDifference) {
        // Integer.MAX_VALUE as the upper bound means the maximum never excludes anything.
        return new RuSlopeCondition(minDifference, Integer.MAX_VALUE);
    }

    public MapCodec<RuSlopeCondition> codec() {
        return CODEC;
    }

    @Override
    public SurfaceRules.Condition apply(SurfaceRules.Context context) {
        // Each call builds a fresh Test, so its one-column cache belongs to this context alone.
        return new Test(context, minDifference, maxDifference);
    }

    private static final class Test implements SurfaceRules.Condition {
        private final SurfaceRules.Context context;
        private final int min;
        private final int max;
        private long cachedColumn;
        private boolean hasCache;
        private boolean cachedResult;

        private Test(SurfaceRules.Context context, int min, int max) {
            this.context = context;
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean test() {
            // The surface and its spread change only per column; evaluate once and reuse it for the column's
            // whole depth rather than re-probing on every layer.
            long column = (long) context.blockX << 32 | context.blockZ & 0xFFFFFFFFL;
            // Only the most recent column is remembered; returning to an earlier column probes
            // again.
            if (hasCache && column == cachedColumn) {
                return cachedResult;
            }
            // & 15 gives the 0 to 15 position inside the chunk, including for negative world
            // coordinates.
            int difference = spread(context.chunk, context.blockX & 15, context.blockZ & 15);
            cachedColumn = column;
            hasCache = true;
            // Both bounds are inclusive.
            cachedResult = difference >= min && difference <= max;
            return cachedResult;
        }
    }

    /** Difference between the highest and lowest surface in the four columns around this one. */
    private static int spread(ChunkAccess chunk, int localX, int localZ) {
        // At a chunk edge the clamp keeps the lookup inside this chunk, so the column's own height
        // stands in for the missing neighbour. The centre column itself is never compared.
        // Example: neighbours at 64, 70, 66 and 68 give a spread of 6.
        int north = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, localX, Math.max(localZ - 1, 0));
        int south = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, localX, Math.min(localZ + 1, 15));
        int west = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, Math.max(localX - 1, 0), localZ);
        int east = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, Math.min(localX + 1, 15), localZ);
        int high = Math.max(Math.max(north, south), Math.max(west, east));
        int low = Math.min(Math.min(north, south), Math.min(west, east));
        return high - low;
    }
}
