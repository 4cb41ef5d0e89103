package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.SquadReadyHudPayload;

import java.util.List;

/**
 * Client cache of the squad ready checklist, shown only for a limited time
 * after the last update.
 */
public final class ClientSquadReadyState {

    /** How long the panel stays up after updatedAtMs. */
    private static final long TTL_MS = 120_000L;

    private ClientSquadReadyState() {}

    public static volatile List<SquadReadyHudPayload.Entry> entries = List.of();
    public static volatile long updatedAtMs = 0L;

    public static void set(List<SquadReadyHudPayload.Entry> entries) {
        // Null is stored as an empty list.
        ClientSquadReadyState.entries = entries == null ? List.of() : entries;
        // Stamped with local receive time, so staleness is measured on the client clock.
        updatedAtMs = System.currentTimeMillis();
    }

    /** True while the panel should be visible (data present and not yet stale). */
    public static boolean shouldShow() {
        // An empty list hides the panel regardless of age.
        return !entries.isEmpty() && System.currentTimeMillis() - updatedAtMs < TTL_MS;
    }

    /** Seconds since the last update. */
    public static int elapsedSeconds() {
        // Whole seconds, truncated: 1999 ms gives 1.
        return (int) ((System.currentTimeMillis() - updatedAtMs) / 1000L);
    }

    /** The entry for a map, or null if none / stale. */
    public static SquadReadyHudPayload.Entry forMap(String mapId) {
        // The age check comes before the search, so stale data returns null even for a listed map.
        if (System.currentTimeMillis() - updatedAtMs > TTL_MS) return null;
        for (SquadReadyHudPayload.Entry e : entries) {
            if (e.mapId().equals(mapId)) return e;
        }
        return null;
    }
}
