package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Render snapshot for {@link MimicRenderer}: whether the mimic is awake and
 *  how far into its current bite it is. */
public class MimicRenderState extends LivingEntityRenderState {
    /** Whether the mimic is awake. */
    public boolean awake;
    /** Milliseconds into the current bite; -1 when not biting. */
    public float biteMillis = -1f;
}
