// Stand-in for Minecraft's class ByIdMap: id -> value lookups for enums.
package net.minecraft.util;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public final class ByIdMap {
    private ByIdMap() {
    }

    public static <T> IntFunction<T> continuous(ToIntFunction<T> idOf, T[] values, OutOfBoundsStrategy strategy) {
        @SuppressWarnings("unchecked")
        T[] byId = (T[]) new Object[values.length];
        // Only ids outside 0..length-1 throw here; a duplicate id overwrites the earlier value and
        // a gap stays null, where the game rejects both.
        for (T v : values) {
            int id = idOf.applyAsInt(v);
            if (id < 0 || id >= values.length) throw new IllegalArgumentException("Values are not continuous, found index " + id);
            byId[id] = v;
        }
        return id -> switch (strategy) {
            case ZERO -> byId[id >= 0 && id < byId.length ? id : 0];
            case WRAP -> byId[Math.floorMod(id, byId.length)];
            case CLAMP -> byId[Math.max(0, Math.min(byId.length - 1, id))];
        };
    }

    public enum OutOfBoundsStrategy {
        ZERO,
        WRAP,
        CLAMP
    }
}
