package com.renrito.exfilcraft.client.fish;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Layer of the small fish body shape.
 */
public final class SmallFishModel {

    private SmallFishModel() {}

    /** The body and tail parts {@link FishModel} animates. */
    public static LayerDefinition createBodyLayer() {
        return FishModel.placeholderBody();
    }
}
