package com.renrito.exfilcraft.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.monster.illager.AbstractIllager;

/**
 * The Enforcer's model — Vanilla's vindicator mesh, posed by the parent model, with a wind-up
 * of the main arm added while charging an attack.
 */
public class EnforcerModel extends CustomIllagerModel<EnforcerRenderState> {

    /**
     * The arm swings this far up by the time the charge completes (45°).
     */
    private static final float WIND_UP_ARC = (float) Math.PI / 4.0F;

    /**
     * The baked root must have these vindicator children.
     */
    private final ModelPart rightArm;
    private final ModelPart leftArm;

    public EnforcerModel(ModelPart root) {
        super(root);
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
    }

    @Override
    public void setupAnim(EnforcerRenderState state) {
        super.setupAnim(state);

        // Only an attacking pose with a non-empty main hand winds up. For example, a progress of
        // 0.5 lowers xRot by π/8 (22.5°).
        if (state.armPose == AbstractIllager.IllagerArmPose.ATTACKING && !state.getMainHandItemState().isEmpty()) {
            // The arm holding the item to throw
            ModelPart throwing = state.mainArm == HumanoidArm.RIGHT ? this.rightArm : this.leftArm;

            // Raise the arm in proportion to the charge progress
            throwing.xRot -= WIND_UP_ARC * state.chargingProgress;
        }
    }
}
