package com.renrito.exfilcraft.client;

import java.util.Set;
import java.util.UUID;

/**
 * The accounts currently flagged AFK, pushed by the server. Volatile so the
 * render thread sees the latest set.
 */
public final class ClientAfkState {

    private ClientAfkState() {}

    private static volatile Set<UUID> AFK = Set.of();

    public static void set(Set<UUID> afk) {
        // Copied so later changes to the caller's set can't leak in; Set.copyOf also rejects null
        // elements.
        AFK = Set.copyOf(afk);
    }

    public static boolean isAfk(UUID uuid) {
        return uuid != null && AFK.contains(uuid);
    }
}
