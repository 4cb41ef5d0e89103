package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.StealthItemFade;
import com.renrito.exfilcraft.client.StealthRenderState;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fades the items a stealthy entity holds along with it: the held-item submissions between
 * begin and end are faded by HeldItemSubmitFadeMixin.
 */
@Mixin(ItemInHandLayer.class)
public class ItemInHandLayerFadeMixin {
    /** The layer's own submit, not the bridge inherited from RenderLayer. */
    private static final String SUBMIT = "submit(Lcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/SubmitNodeCollector;I"
            + "Lnet/minecraft/client/renderer/entity/state/ArmedEntityRenderState;FF)V";

    @Inject(method = SUBMIT, at = @At("HEAD"))
    private void exfilcraft$beginFade(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                                      ArmedEntityRenderState state, float yRot, float xRot, CallbackInfo ci) {
        float alpha = StealthRenderState.alphaOf(state);
        if (alpha < 1.0F) StealthItemFade.begin(alpha);
    }

    /** Ended on every return, so the fade never leaks into the next entity's items. */
    @Inject(method = SUBMIT, at = @At("RETURN"))
    private void exfilcraft$endFade(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                                    ArmedEntityRenderState state, float yRot, float xRot, CallbackInfo ci) {
        StealthItemFade.end();
    }
}
