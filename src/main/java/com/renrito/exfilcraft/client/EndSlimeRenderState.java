/*
 * Slime render state that also carries the End slime's variant number.
 */
package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.state.SlimeRenderState;

public class EndSlimeRenderState extends SlimeRenderState {
    public int variant;
}
