package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/**
 * Filled each frame by ShadeRenderer.extractRenderState.
 */
public class ShadeRenderState extends HumanoidRenderState {
	/** True while the shade is charging; selects the charging texture. */
	public boolean isCharging;
}
