package com.renrito.exfilcraft.client;

import java.util.Map;

/**
 * Stores the latest set of NPC indicator assignments pushed from the server.
 * Maps entity ID to the indicator text for that entity.
 * Replaced each time a new {@link com.renrito.exfilcraft.network.NpcIndicatorsPayload}
 * arrives.
 */
public final class ClientNpcIndicatorState {

    private ClientNpcIndicatorState() {}

    /** Volatile so the render thread always sees the latest reference. */
    private static volatile Map<Integer, String> INDICATORS = Map.of();

    /**
     * Replaces the current indicator map.
     *
     * @param indicators entity ID → indicator text
     */
    public static void set(Map<Integer, String> indicators) {
        // Keeps the caller's map itself, not a copy; the caller must not change it afterwards.
        INDICATORS = indicators;
    }

    /**
     * Returns the indicator text for the given entity, or {@code null} if the
     * entity has no indicator.
     */
    public static String get(int entityId) {
        // A missing id returns null, so callers must handle null.
        return INDICATORS.get(entityId);
    }

    /** Clears all indicator data. */
    public static void clear() {
        INDICATORS = Map.of();
    }
}
