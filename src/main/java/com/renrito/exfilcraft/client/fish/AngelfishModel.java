package com.renrito.exfilcraft.client.fish;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Layer of the angelfish body shape.
 */
public final class AngelfishModel {

    private AngelfishModel() {}

    /** The body and tail parts {@link FishModel} animates. */
    public static LayerDefinition createBodyLayer() {
        return FishModel.placeholderBody();
    }
}
