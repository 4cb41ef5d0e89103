package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.data.ArmorCosmeticsData;

/**
 * Client-side render-state fields carrying which armour cosmetics to apply when
 * rendering a player.
 */
public interface ArmorCosmeticRenderState {

    /**
     * The prefixed names keep these from clashing with members of the implementing class.
     */
    ArmorCosmeticsData exfilcraft$getArmorCosmetics();

    void exfilcraft$setArmorCosmetics(ArmorCosmeticsData data);

    /**
     * Whether this render state belongs to a cosmetics preview.
     */
    boolean exfilcraft$isCosmeticPreview();

    void exfilcraft$setCosmeticPreview(boolean value);
}
