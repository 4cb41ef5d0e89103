package com.renrito.exfilcraft.client.fish;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Layer of the anglerfish body shape.
 */
public final class AnglerfishModel {

    private AnglerfishModel() {}

    /** The body and tail parts {@link FishModel} animates. */
    public static LayerDefinition createBodyLayer() {
        return FishModel.placeholderBody();
    }
}
