package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.SandstormPayload;

/**
 * Client-side mirror of the server's sandstorm state.
 */
public final class ClientSandstormState {

    private ClientSandstormState() {}

    public static volatile boolean active = false;
    public static volatile float windYaw = 0f;
    /**
     * The current storm strength, tracked on the client; not part of the
     * server's payload.
     */
    public static float strength = 0f;

    /**
     * Strength is never touched here; only clear resets it.
     */
    public static void update(SandstormPayload payload) {
        active = payload.active();
        windYaw = payload.windYaw();
    }

    public static void clear() {
        active = false;
        windYaw = 0f;
        strength = 0f;
    }
}
