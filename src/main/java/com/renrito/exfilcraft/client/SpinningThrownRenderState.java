package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;

/** Render state for a thrown item that spins; carries rotations and embed state. */
public class SpinningThrownRenderState extends ThrownItemRenderState {
    /**
     * Angles in degrees, interpolated at the frame's partial tick.
     */
    public float xRot;
    public float yRot;
    /**
     * When true, the renderer holds the spin at a fixed angle.
     */
    public boolean inGround;
}
