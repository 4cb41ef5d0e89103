package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Render state for the orbling.
 */
public class OrblingRenderState extends LivingEntityRenderState {
}
