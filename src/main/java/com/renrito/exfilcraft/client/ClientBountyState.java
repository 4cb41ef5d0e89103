package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.BountyStatePayload;

/**
 * Client-side snapshot of bounty state pushed by the server via
 * {@link BountyStatePayload}.
 *
 * <p>All mutations come from the {@link ClientPayloadHandlers#onBountyState}
 * handler on the MC client thread.
 */
public final class ClientBountyState {
    private ClientBountyState() {}

    /**
     * These defaults hold until the first payload arrives.
     */
    public static volatile int windowId = Integer.MIN_VALUE;
    public static volatile int secondsUntilReset = -1;
    public static volatile int graceSeconds = 0;
    public static volatile int graceRemainingSeconds = 0;
    public static volatile String bountyItemId = "";
    public static volatile String previousBountyItemId = "";
    public static volatile int bountyHeldCount = 0;
    public static volatile String bountyDescription = "";
    public static volatile boolean pinned = false;

    /**
     * Copies every payload field but leaves pinned alone. Fields are written one by one, so
     * another thread may briefly see a mix of old and new values.
     */
    public static void update(BountyStatePayload p) {
        windowId = p.windowId();
        secondsUntilReset = p.secondsUntilReset();
        graceSeconds = p.graceSeconds();
        graceRemainingSeconds = p.graceRemainingSeconds();
        bountyItemId = p.bountyItemId();
        previousBountyItemId = p.previousBountyItemId();
        bountyHeldCount = p.bountyHeldCount();
        bountyDescription = p.bountyDescription();
    }
}
