package com.renrito.exfilcraft.events;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sorts out <i>why</i> someone left.
 *
 * <p>A disconnect counts as voluntary only when no exception was marked for the player and
 * the recorded reason is one of the known voluntary quit reasons. A marked exception always
 * counts as involuntary, and so does a disconnect with no recorded reason.
 *
 * <p>State is keyed by UUID and removed when it is consumed.
 */
public final class DisconnectCause
{
    private DisconnectCause() {}

    /** Disconnect reasons that mean "chose to leave". */
    private static final Set<String> VOLUNTARY_QUIT_REASONS = Set.of(
        "multiplayer.disconnect.generic",   // quit — the everyday path
        "disconnect.endOfStream");          // connection closed cleanly

    // Players whose connection dropped with an exception.
    private static final Set<UUID> EXCEPTION_DROPS = ConcurrentHashMap.newKeySet();

    // The disconnect reason recorded for each player.
    private static final Map<UUID, String> REASONS = new ConcurrentHashMap<>();

    /** What {@link #consume} decides: whether the disconnect was voluntary, and why. */
    public record Outcome(boolean voluntary, String reason) {}

    /** Records the reason a player is being disconnected. */
    public static void markReason(UUID uuid, String reasonKey)
    {
        // A null uuid or key is ignored. A later reason for the same player replaces the earlier
        // one.
        if (uuid != null && reasonKey != null) REASONS.put(uuid, reasonKey);
    }

    /** Marks that a player's connection dropped with an exception. */
    public static void markDropped(UUID uuid)
    {
        // Marking a player twice is the same as marking once.
        if (uuid != null) EXCEPTION_DROPS.add(uuid);
    }

    /**
     * Decides how this disconnect counts and removes what was recorded for the player. Safe
     * to call for players with nothing recorded; they come back as involuntary with
     * "no reason recorded".
     */
    public static Outcome consume(UUID uuid)
    {
        if (uuid == null) return new Outcome(false, "no player");
        // Both records are removed before deciding, so a single consume clears the player whatever
        // the outcome.
        boolean threw = EXCEPTION_DROPS.remove(uuid);
        String reason = REASONS.remove(uuid);
        if (threw)
        {
            // Example: an exception drop with "disconnect.endOfStream" recorded is involuntary and
            // reads "disconnect.endOfStream (+socket error)".
            String why = reason != null ? reason : "network exception";
            return new Outcome(false, why + " (+socket error)");
        }
        if (reason == null) return new Outcome(false, "no reason recorded");
        // A recorded reason outside the voluntary set counts as involuntary but keeps its own
        // text.
        return new Outcome(VOLUNTARY_QUIT_REASONS.contains(reason), reason);
    }

    /** Forgets anything recorded for the player. */
    public static void clear(UUID uuid)
    {
        if (uuid != null) { EXCEPTION_DROPS.remove(uuid); REASONS.remove(uuid); }
    }
}
