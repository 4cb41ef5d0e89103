package com.renrito.exfilcraft.client.fish;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * The stingray: a ray with flapping wings.
 */
public class StingRayModel extends RayFishModel<LivingEntityRenderState> {

    public StingRayModel(ModelPart root) {
        super(root);
    }

    /** The body, tail and wing parts {@link RayFishModel} animates. */
    public static LayerDefinition createBodyLayer() {
        return FishModel.placeholderRay();
    }
}
