/*
 * Adds three per-frame fields to the avatar render state, with the getters and setters that the
 * cape and armor cosmetic interfaces declare; the renderer mixin fills them each time it extracts
 * state.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.ArmorCosmeticRenderState;
import com.renrito.exfilcraft.client.CapeRenderState;
import com.renrito.exfilcraft.data.ArmorCosmeticsData;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Carries the worn cape, the armor cosmetics and the preview flag on the
 * avatar render state so the render layers can read them.
 */
@Mixin(AvatarRenderState.class)
public class AvatarRenderStateMixin implements CapeRenderState, ArmorCosmeticRenderState {

    /**
     * Defaults to the empty stack, so a state that was never filled reads as wearing no cape.
     */
    @Unique
    private ItemStack exfilcraft$cape = ItemStack.EMPTY;

    /**
     * Each state gets its own fresh cosmetics object, so states never share one instance by
     * default.
     */
    @Unique
    private ArmorCosmeticsData exfilcraft$armorCosmetics = new ArmorCosmeticsData();

    @Unique
    private boolean exfilcraft$cosmeticPreview = false;

    @Override
    public ItemStack exfilcraft$getCape() {
        return exfilcraft$cape;
    }

    @Override
    public void exfilcraft$setCape(ItemStack cape) {
        // Null is turned into the empty stack here and into a fresh cosmetics object below, so
        // these getters never return null.
        exfilcraft$cape = cape == null ? ItemStack.EMPTY : cape;
    }

    @Override
    public ArmorCosmeticsData exfilcraft$getArmorCosmetics() {
        return exfilcraft$armorCosmetics;
    }

    @Override
    public void exfilcraft$setArmorCosmetics(ArmorCosmeticsData cosmetics) {
        exfilcraft$armorCosmetics = cosmetics == null ? new ArmorCosmeticsData() : cosmetics;
    }

    @Override
    public boolean exfilcraft$isCosmeticPreview() {
        return exfilcraft$cosmeticPreview;
    }

    @Override
    public void exfilcraft$setCosmeticPreview(boolean preview) {
        exfilcraft$cosmeticPreview = preview;
    }
}
