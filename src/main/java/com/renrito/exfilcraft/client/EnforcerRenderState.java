package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.state.IllagerRenderState;

/**
 * What the renderer copies out of the Enforcer entity every frame, so that
 * {@link EnforcerModel} never sees the entity itself.
 */
public class EnforcerRenderState extends IllagerRenderState {
    /** Charge progress, extracted per frame because the model can't reach the entity. */
    public float chargingProgress;
}
