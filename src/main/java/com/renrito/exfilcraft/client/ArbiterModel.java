package com.renrito.exfilcraft.client;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

/**
 * The Arbiter's illager model: droops while stunned and raises the off arm to guard while a
 * blocking item is held there.
 */
public class ArbiterModel extends CustomIllagerModel<ArbiterRenderState> {
    public static final ModelLayerLocation ARBITER_LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "arbiter"), "main");

    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;

    public ArbiterModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
    }

    /** The illager body layer, robe split off, on a 64×64 sheet. */
    public static LayerDefinition createLayer() {
        return IllagerRobeBody.createBodyLayer();
    }

    @Override
    public void setupAnim(ArbiterRenderState state) {
        super.setupAnim(state);
        if (state.stunned) {
            // Stunned: the head sags and both arms hang limp.
            head.xRot = 0.6F;
            rightArm.xRot = 0.0F;
            leftArm.xRot = 0.0F;
            rightArm.zRot = 0.1F;
            leftArm.zRot = -0.1F;
            return;
        }
        if (state.shieldInOffHand) {
            // The off arm is held across the chest, as a shield is carried.
            ModelPart offArm = state.mainArm == HumanoidArm.RIGHT ? leftArm : rightArm;
            offArm.xRot = -0.9F;
            offArm.yRot = state.mainArm == HumanoidArm.RIGHT ? 0.5F : -0.5F;
            offArm.zRot = 0.0F;
        }
    }
}
