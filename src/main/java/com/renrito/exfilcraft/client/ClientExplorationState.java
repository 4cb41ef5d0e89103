package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.RaidExploredPayload;

import java.util.List;

/**
 * The player's exploration log for the raid they're in — which chunks
 * they've explored. Pushed by the server via {@link RaidExploredPayload}.
 */
public final class ClientExplorationState {
    private ClientExplorationState() {}

    /** Explored chunk keys as sent by the server. */
    private static long[] chunks = new long[0];
    /** Bumped on every update so readers can tell when the set changed. */
    private static int version;

    /** Replaces the explored set with the server's full snapshot. */
    public static void accept(RaidExploredPayload payload) {
        List<Long> in = payload.chunks();
        long[] out = new long[in.size()];
        // Unboxes each element, so a null entry in the list would throw here.
        for (int i = 0; i < out.length; i++) out[i] = in.get(i);
        chunks = out;
        // Bumped even when the new set equals the old one.
        version++;
    }

    /**
     * Returns the stored array itself, not a copy; callers must not write to it.
     */
    public static long[] chunks() {
        return chunks;
    }

    public static int version() {
        return version;
    }
}
