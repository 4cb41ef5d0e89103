/*
 * Copies a player's cape and armor cosmetics onto the avatar render state after vanilla
 * extraction, so later layers read them from the state rather than from the entity. A forced
 * preview cape or skin overrides what the player wears, and the preview flag records whether a
 * forced skin was applied.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.ArmorCosmeticRenderState;
import com.renrito.exfilcraft.client.CapeRenderState;
import com.renrito.exfilcraft.client.armorskin.ArmorSkinPreview;
import com.renrito.exfilcraft.data.ArmorCosmeticsData;
import com.renrito.exfilcraft.data.CapeSlotData;
import com.renrito.exfilcraft.item.CapeItem;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public class AvatarRendererMixin {

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void exfilcraft$captureCosmetics(Avatar entity, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        ItemStack cape = ItemStack.EMPTY;
        // Stays null for avatars that are not client players unless a preview skin is set; the
        // state's setter turns null into an empty cosmetics object.
        ArmorCosmeticsData skins = null;
        // only client players carry cape and armor cosmetics data
        if ((Object) entity instanceof AbstractClientPlayer player) {
            CapeSlotData capeData = ModAttachments.getCape(player);
            // The cape is shown if it is a cosmetic cape or its faction id equals the faction id
            // stored with the slot; any other stack leaves the empty stack in place.
            if (capeData.cape.getItem() instanceof CapeItem worn
                    && (worn.isCosmetic() || worn.faction().id().equals(capeData.factionId))) {
                cape = capeData.cape;
            }
            skins = ModAttachments.getArmorCosmetics(player);
        }
        // a forced preview cape replaces the worn one
        ItemStack previewCape = ArmorSkinPreview.forcedCape();
        ((CapeRenderState) state).exfilcraft$setCape(previewCape.isEmpty() ? cape : previewCape);
        // a forced preview skin applies to all four armor pieces
        String preview = ArmorSkinPreview.forcedSkin();
        if (preview != null) {
            skins = new ArmorCosmeticsData(preview, preview, preview, preview);
        }
        ((ArmorCosmeticRenderState) state).exfilcraft$setArmorCosmetics(skins);
        ((ArmorCosmeticRenderState) state).exfilcraft$setCosmeticPreview(preview != null);
    }
}
