package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Render state for Exfilcraft mobs that vary by variant index.
 */
public class VariantRenderState extends LivingEntityRenderState {
    /** Variant index of the entity, read by its renderer. */
    public int variant;
}
