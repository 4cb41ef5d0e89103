package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.WantedContractInfoPayload;

import java.util.UUID;

/**
 * The client's mirror of the last WantedContractInfoPayload, keyed by target.
 */
public final class ClientWantedState {

    private ClientWantedState() {}

    /**
     * One target's standing as sent by the server.
     */
    public record Entry(int level, int reward, boolean online, boolean headLoose, String location) {}

    private static volatile java.util.Map<UUID, Entry> targets = java.util.Map.of();

    /**
     * Replaces the cache wholesale from a push; the volatile swap lets
     * readers see either the old or the new map, never a partial one.
     */
    public static void accept(WantedContractInfoPayload payload) {
        java.util.Map<UUID, Entry> next = new java.util.HashMap<>();
        for (WantedContractInfoPayload.Entry e : payload.entries()) {
            // If a target appears twice, the later entry wins.
            next.put(e.target(), new Entry(e.level(), e.reward(), e.online(), e.headLoose(), e.location()));
        }
        // The map is fully built before the swap, so readers never see it half-filled.
        targets = next;
    }

    /** Standing for this id, or null when it isn't a known target. */
    public static Entry get(UUID target) {
        return targets.get(target);
    }

    public static void clear() {
        targets = java.util.Map.of();
    }
}
