package com.renrito.exfilcraft.client.fish;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * The manta ray: a ray with flapping wings.
 */
public class MantaRayModel extends RayFishModel<LivingEntityRenderState> {

    public MantaRayModel(ModelPart root) {
        super(root);
    }

    /** The body, tail and wing parts {@link RayFishModel} animates. */
    public static LayerDefinition createBodyLayer() {
        return FishModel.placeholderRay();
    }
}
