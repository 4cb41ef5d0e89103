/*
 * Thread-safe set of UUIDs in which a mark can be consumed once; null UUIDs are ignored by every
 * method.
 */
package com.renrito.exfilcraft.events;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class NetworkDropTracker {
    private NetworkDropTracker() {}

    private static final Set<UUID> DROPPED = ConcurrentHashMap.newKeySet();

    public static void markDropped(UUID uuid) {
        if (uuid != null) DROPPED.add(uuid);
    }

    public static boolean consumeDropped(UUID uuid) {
        // Returns true only for the first consume after a mark; later calls return false until the
        // UUID is marked again.
        return uuid != null && DROPPED.remove(uuid);
    }

    public static void clear(UUID uuid) {
        if (uuid != null) DROPPED.remove(uuid);
    }
}
