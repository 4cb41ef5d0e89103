package com.renrito.exfilcraft.client.fish;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Layer of the fat fish body shape.
 */
public final class FatFishModel {

    private FatFishModel() {}

    /** The body and tail parts {@link FishModel} animates. */
    public static LayerDefinition createBodyLayer() {
        return FishModel.placeholderBody();
    }
}
