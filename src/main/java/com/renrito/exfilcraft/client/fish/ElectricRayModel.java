package com.renrito.exfilcraft.client.fish;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * The electric ray: a ray with flapping wings.
 */
public class ElectricRayModel extends RayFishModel<LivingEntityRenderState> {

    public ElectricRayModel(ModelPart root) {
        super(root);
    }

    /** The body, tail and wing parts {@link RayFishModel} animates. */
    public static LayerDefinition createBodyLayer() {
        return FishModel.placeholderRay();
    }
}
