// Stand-in helper for Minecraft's per-dye-colour families (Items.BANNER): one entry per DyeColor.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.List;

public final class ColoredSet<T> {
    private final List<T> entries;

    /** Entries in DyeColor order (WHITE first, BLACK last). */
    @SafeVarargs
    public ColoredSet(T... entries) {
        this.entries = Arrays.asList(entries);
    }

    public T pick(DyeColor color) {
        return entries.get(color.ordinal());
    }

    public List<T> all() {
        return entries;
    }
}
