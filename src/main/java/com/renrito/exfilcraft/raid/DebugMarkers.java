/*
 * Keeps one static list of labelled block coordinates that callers append to, read back in full
 * and reset.
 */
package com.renrito.exfilcraft.raid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public final class DebugMarkers {

    private DebugMarkers() {}

    public record Marker(int x, int y, int z, String label) {}

    private static final List<Marker> MARKERS = new ArrayList<>();

    public static void add(BlockPos p, String label) {
        MARKERS.add(new Marker(p.getX(), p.getY(), p.getZ(), label));
    }

    /**
     * Returns the backing list itself, so callers see later adds and clears through it.
     */
    public static List<Marker> all() { return MARKERS; }

    public static void clear() { MARKERS.clear(); }
}
