package com.renrito.exfilcraft.client;

/**
 * Stealth alpha carried on render states (1.0 = opaque, 0.0 = invisible).
 */
public interface StealthRenderState {
    float exfilcraft$getStealthAlpha();
    void exfilcraft$setStealthAlpha(float alpha);

    /** Null-safe read for shared code that may receive a state without the stealth alpha; defaults to opaque. */
    static float alphaOf(Object renderState) {
        // instanceof is false for null, so no separate null check is needed.
        return renderState instanceof StealthRenderState state ? state.exfilcraft$getStealthAlpha() : 1f;
    }
}
