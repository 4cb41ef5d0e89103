package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.state.IllagerRenderState;

/**
 * Render state for Arbiter. Extends IllagerRenderState so all the vanilla illager
 * render-state plumbing keeps working without us reinventing it.
 *
 * Fields the model needs:
 * {@code stunned} - whether the Arbiter is currently stunned.
 * {@code shieldInOffHand} - whether the off-hand item can block attacks.
 */
public class ArbiterRenderState extends IllagerRenderState {

    /**
     * Filled each frame from ArbiterEntity.isStunned in ArbiterRenderer.extractRenderState.
     */
    public boolean stunned;
    /**
     * True for any off-hand item with the BLOCKS_ATTACKS component, not only shields.
     */
    public boolean shieldInOffHand;
}
