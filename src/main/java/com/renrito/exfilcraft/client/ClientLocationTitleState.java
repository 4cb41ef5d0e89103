package com.renrito.exfilcraft.client;

/**
 * Client-side state for the named-place title banner. Set by the
 * {@link com.renrito.exfilcraft.network.LocationTitlePayload} handler.
 *
 * <p>The visibility envelope is a hold window followed by a linear fade-out:
 * fully visible for {@link #HOLD_MS}, then fades over {@link #FADE_MS}.
 */
public final class ClientLocationTitleState {

    private ClientLocationTitleState() {
    }

    /** How long the title stays at full opacity after firing. */
    public static final long HOLD_MS = 3000L;

    /** How long the title takes to fade out at the tail of its window. */
    public static final long FADE_MS = 750L;

    /**
     * Place name being shown, or empty when nothing is pending. Volatile
     * so every reader sees the latest write.
     */
    private static volatile String name = "";

    /** Wall-clock ms the current title was last shown. */
    private static volatile long shownAtMs = 0L;

    /**
     * Sets the title to draw for the envelope window.
     * Called by the payload handler when a fresh entry arrives.
     */
    public static void show(String place) {
        // Null becomes empty so alpha's isEmpty check can't throw.
        name = (place == null) ? "" : place;
        shownAtMs = System.currentTimeMillis();
    }

    /** Clears any in-flight title. The next frame renders nothing. */
    public static void clear() {
        // shownAtMs is left unchanged; alpha returns 0 anyway because the name is empty.
        name = "";
    }

    /** Currently-displayed place name, or empty when nothing is showing. */
    public static String name() {
        return name;
    }

    /**
     * Computes the current alpha envelope: 1.0 during {@link #HOLD_MS},
     * fading linearly to 0.0 across {@link #FADE_MS}, 0.0 thereafter.
     * Returns 0.0 when no title is active.
     */
    public static float alpha() {
        if (name.isEmpty()) {
            return 0f;
        }
        long elapsed = System.currentTimeMillis() - shownAtMs;
        long total = HOLD_MS + FADE_MS;
        // A negative gap means the wall clock moved backwards; the title is hidden rather than
        // stuck.
        if (elapsed < 0L || elapsed >= total) {
            return 0f;
        }
        // Uses <=, so exactly 3000 ms is still fully opaque.
        if (elapsed <= HOLD_MS) {
            return 1f;
        }
        // At 3375 ms elapsed: 1 - 375 / 750 = 0.5.
        return 1f - (float) (elapsed - HOLD_MS) / (float) FADE_MS;
    }
}
