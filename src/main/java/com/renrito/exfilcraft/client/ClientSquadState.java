package com.renrito.exfilcraft.client;

/**
 * The client's own view of its squad: the leader, the other members and
 * the resident counts.
 */
public final class ClientSquadState {
    private ClientSquadState() {}

    private static volatile java.util.Set<java.util.UUID> MATES = java.util.Set.of();
    /** The squad leader's UUID as last sent. */
    private static volatile java.util.UUID LEADER = null;

    /** Resident counts: the total, and how many of those are the player's own. */
    private static volatile int RESIDENT_COUNT = 0;
    private static volatile int OWN_RESIDENT_COUNT = 0;

    public static void set(java.util.UUID leader, java.util.Set<java.util.UUID> mates) {
        LEADER = leader;
        // Set.copyOf rejects a null set or null elements. Later changes to the caller's set do not
        // reach this copy.
        MATES = java.util.Set.copyOf(mates);
    }

    /**
     * Written separately, so a reader may pair the new total with the old own count.
     */
    public static void setResidentCount(int count, int own) {
        RESIDENT_COUNT = count;
        OWN_RESIDENT_COUNT = own;
    }

    public static int residentCount() { return RESIDENT_COUNT; }

    public static int ownResidentCount() { return OWN_RESIDENT_COUNT; }

    public static boolean isMate(java.util.UUID uuid) { return MATES.contains(uuid); }

    /** Current squadmates (self excluded). */
    public static java.util.Set<java.util.UUID> mates() { return MATES; }

    /**
     * The squad leader, or null when the player has no squadmates.
     */
    public static java.util.UUID leader() {
        // With no mates the leader is hidden, even if one was sent.
        if (MATES.isEmpty()) return null;
        return LEADER;
    }

    public static boolean isLeader(java.util.UUID uuid) {
        return uuid != null && uuid.equals(leader());
    }

    public static boolean inSquad() { return !MATES.isEmpty(); }

    /**
     * Counts the player too: solo gives 1, and two mates give 3.
     */
    public static int squadSize() { return MATES.isEmpty() ? 1 : MATES.size() + 1; }
}
