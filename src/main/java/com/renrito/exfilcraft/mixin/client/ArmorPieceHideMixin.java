/*
 * Suppresses the vanilla drawing of an armor piece in any slot for which the armor skin layer
 * reports a skin to show, so the regular armor model is not drawn together with the skin.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.armorskin.ArmorSkinLayer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidArmorLayer.class)
public class ArmorPieceHideMixin {

    /**
     * Injected at the head and cancellable, so cancelling skips the whole vanilla method for that
     * piece; a null result from shownSkin lets the armor draw as usual.
     */
    @Inject(method = "renderArmorPiece", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$hideUnderSkin(PoseStack poseStack,
                                          SubmitNodeCollector submitNodeCollector,
                                          ItemStack itemStack,
                                          EquipmentSlot slot,
                                          int lightCoords,
                                          HumanoidRenderState state,
                                          CallbackInfo ci) {
        if (ArmorSkinLayer.shownSkin(state, slot) != null) {
            // a skin is shown for this slot, so the vanilla armor piece is skipped
            ci.cancel();
        }
    }
}
