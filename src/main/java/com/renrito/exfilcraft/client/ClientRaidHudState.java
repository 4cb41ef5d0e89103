package com.renrito.exfilcraft.client;

/**
 * Client-side cache of the raid countdown state.
 */
public final class ClientRaidHudState {

    private ClientRaidHudState() {}

    /**
     * Each field is volatile on its own; a reader may see fields from two different updates.
     */
    public static volatile boolean active = false;
    public static volatile int remainingTicks = 0;
    public static volatile int countdownSeconds = 0;
}
