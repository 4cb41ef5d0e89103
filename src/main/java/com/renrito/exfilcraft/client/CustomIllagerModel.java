/*
 * Extends the stock illager arm animation by running the parent setupAnim first and then
 * overwriting arm rotations for three poses. The head and both arms are looked up from the baked
 * root once, in the constructor. The head's rotation, already set by the parent, feeds the
 * left-handed bow aim. Each pose branch touches only the parts it sets, so every other part keeps
 * the parent's values.
 */
package com.renrito.exfilcraft.client;

import net.minecraft.client.model.AnimationUtils;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.monster.illager.IllagerModel;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.monster.illager.AbstractIllager;

/**
 * Illager model with extra arm poses: the off arm swings and bobs
 * while attacking with an item, the bow pose is mirrored for
 * left-handed illagers, and both arms bob in the NEUTRAL pose.
 */
public class CustomIllagerModel<T extends IllagerRenderState> extends IllagerModel<T> {
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;

    public CustomIllagerModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
    }

    @Override
    public void setupAnim(T state) {
        super.setupAnim(state);
        var mainHand = state.getMainHandItemState();
        if (state.armPose == AbstractIllager.IllagerArmPose.ATTACKING && !mainHand.isEmpty()) {
            boolean rightHanded = state.mainArm == HumanoidArm.RIGHT;
            // This is the arm without the main-hand item; for a right-handed illager it is the
            // left arm.
            ModelPart offArm = rightHanded ? this.leftArm : this.rightArm;
            // Walk swing. The PI phase offset flips the swing for left-handers. The amplitude
            // works out to the walk speed capped at 0.5: speed 0.3 gives 0.3, and speed 0.8 gives
            // 0.5.
            offArm.xRot = Mth.cos(state.walkAnimationPos * 0.19F + (rightHanded ? 0.0F : Mth.PI))
                    * Math.min(0.5F, 2.0F * state.walkAnimationSpeed * 0.5F);
            offArm.zRot = 0.0F;
            offArm.yRot = 0.0F;
            // The bob's direction sign is mirrored by handedness as well.
            AnimationUtils.bobModelPart(offArm, state.ageInTicks, rightHanded ? -1.0F : 1.0F);
        }
        if (state.armPose == AbstractIllager.IllagerArmPose.BOW_AND_ARROW && state.mainArm == HumanoidArm.LEFT) {
            // Mirror of the right-handed bow pose. The left arm points where the head looks, a
            // quarter turn of pitch down from straight, and the right arm reaches across to draw.
            this.leftArm.yRot = 0.1F + this.head.yRot;
            this.leftArm.xRot = -Mth.HALF_PI + this.head.xRot;
            this.leftArm.zRot = 0.0F;
            this.rightArm.xRot = -0.9424779F + this.head.xRot;
            this.rightArm.yRot = this.head.yRot + 0.4F;
            this.rightArm.zRot = -Mth.HALF_PI;
        }
        if (state.armPose == AbstractIllager.IllagerArmPose.NEUTRAL) {
            // Idle bob for both arms, driven only by the entity's age, so it runs even when the
            // illager stands still.
            AnimationUtils.bobArms(this.rightArm, this.leftArm, state.ageInTicks);
        }
    }
}
