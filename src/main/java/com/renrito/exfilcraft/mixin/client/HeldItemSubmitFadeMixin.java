/*
 * While StealthItemFade reports a fade, item and model submissions are intercepted, submitted
 * again with their colour faded by the current alpha, and the original call is cancelled. suspend
 * returns the alpha and turns fading off, so the nested submit hits the early return. resume in
 * the finally block restores fading even if submission throws. Items fade through their tint
 * layers plus one spare layer chosen by spareTint, while models fade through their tint colour.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.StealthItemFade;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Fades item and model submissions by the current effective opacity (alpha),
// suspending StealthItemFade for the inner call so the re-dispatched call falls
// through to vanilla rather than fading itself again.
@Mixin(SubmitNodeCollection.class)
public abstract class HeldItemSubmitFadeMixin {

    @Inject(method = "submitItem", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$fadeHeldItem(PoseStack poseStack, ItemDisplayContext ctx, int lightCoords,
                                         int overlayCoords, int outlineColor, int[] tintLayers,
                                         List<BakedQuad> quads, ItemStackRenderState.FoilType foilType,
                                         CallbackInfo ci) {
        if (!StealthItemFade.fading()) return;
        float alpha = StealthItemFade.suspend();
        try {
            // Sprite-tint fade for the spare layer; see StealthItemFade.
            int spare = StealthItemFade.spareTint(quads, tintLayers);
            self().submitItem(poseStack, ctx, lightCoords, overlayCoords, outlineColor,
                    StealthItemFade.fadeTints(tintLayers, spare, alpha), StealthItemFade.fadeQuads(quads, spare), foilType);
        } finally {
            StealthItemFade.resume(alpha);
        }
        // Cancelling only after the faded copy is submitted means the unfaded original is never
        // drawn. If submission throws, cancel is not reached and the exception propagates after
        // resume.
        ci.cancel();
    }

    @Inject(method = "submitModel", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$fadeHeldModel(Model model, Object state, PoseStack poseStack, RenderType renderType,
                                          int lightCoords, int overlayCoords, int tintedColor,
                                          TextureAtlasSprite sprite, int outlineColor,
                                          ModelFeatureRenderer.CrumblingOverlay crumblingOverlay, CallbackInfo ci) {
        if (!StealthItemFade.fading()) return;
        float alpha = StealthItemFade.suspend();
        try {
            // Render types without blending are swapped for a translucent one so the fade shows.
            RenderType finalRt = (!renderType.hasBlending() && sprite != null)
                    ? RenderTypes.entityTranslucent(sprite.atlasLocation())
                    : renderType;
            // Multiply the tint by the current opacity.
            self().submitModel(model, state, poseStack, finalRt,
                    lightCoords, overlayCoords, ARGB.multiply(tintedColor, ARGB.white(alpha)),
                    sprite, outlineColor, crumblingOverlay);
        } finally {
            StealthItemFade.resume(alpha);
        }
        ci.cancel();
    }

    /**
     * Calls made through this re-enter the same injected methods, which is why fading is suspended
     * before them.
     */
    private OrderedSubmitNodeCollector self() {
        return (OrderedSubmitNodeCollector) this;
    }
}
