package com.renrito.exfilcraft.client.fish;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Layer of the Siamese fighting fish body shape.
 */
public final class SiameseFightingFishModel {

    private SiameseFightingFishModel() {}

    /** The body and tail parts {@link FishModel} animates. */
    public static LayerDefinition createBodyLayer() {
        return FishModel.placeholderBody();
    }
}
