package com.renrito.exfilcraft.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * The Shade: a humanoid that drifts with its legs trailing and reaches forward while charging.
 */
public class ShadeModel extends HumanoidModel<ShadeRenderState> {
    public static final ModelLayerLocation SHADE_LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "shade"), "main");

    public ShadeModel(ModelPart root) {
        super(root);
    }

    /** The plain humanoid mesh on a 64×64 sheet. */
    public static LayerDefinition createLayer() {
        return LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
    }

    @Override
    public void setupAnim(ShadeRenderState state) {
        super.setupAnim(state);
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        // It floats: the legs trail behind instead of walking.
        rightLeg.xRot = 0.4F;
        leftLeg.xRot = 0.4F;
        float sway = Mth.sin(state.ageInTicks * 0.1F) * 0.05F;
        if (state.isCharging) {
            // Both arms reach at the target while charging.
            rightArm.xRot = -Mth.HALF_PI + head.xRot;
            leftArm.xRot = -Mth.HALF_PI + head.xRot;
        } else {
            rightArm.xRot = sway;
            leftArm.xRot = -sway;
        }
        rightArm.zRot = 0.1F;
        leftArm.zRot = -0.1F;
    }
}
