/*
 * Darkens the sky part of the lightmap during a sandstorm by scaling skyFactor after extract has
 * filled the state.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.ClientSandstormState;
import com.renrito.exfilcraft.config.ExfilCraftConfig;

import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LightmapRenderStateExtractor.class)
public abstract class SandstormLightmapMixin {
	@Inject(
			method = "extract",
			at = @At("TAIL")
	)
	private void exfilcraft$dimForSandstorm(LightmapRenderState renderState, float partialTicks, CallbackInfo ci) {
		if (!renderState.needsUpdate) {
			return;
		}
		float strength = ClientSandstormState.strength;
		if (strength <= 0.0F) {
			return;
		}
		float darkness = ExfilCraftConfig.SANDSTORM_DARKNESS.get().floatValue();
		if (darkness <= 0.0F) {
			return;
		}
		// With darkness 0.5 and strength 0.6 the factor is 0.7; darkness 2 and strength 0.8 gives
		// -0.6, clamped to 0, so sky light drops to nothing.
		renderState.skyFactor *= Math.max(0.0F, 1.0F - darkness * strength);
	}
}
