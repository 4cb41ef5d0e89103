package com.renrito.exfilcraft.events;

public final class ServerLifecycle {
    private ServerLifecycle() {}

    /**
     * Volatile, so a flag set on one thread is seen by any thread calling isShuttingDown.
     */
    private static volatile boolean SHUTTING_DOWN = false;

    public static void markShuttingDown() {
        SHUTTING_DOWN = true;
    }

    /**
     * Clear the flag, so a server started later in the same JVM does not
     * inherit a previous session's shutdown state.
     */
    public static void reset() {
        SHUTTING_DOWN = false;
    }

    public static boolean isShuttingDown() {
        return SHUTTING_DOWN;
    }
}
