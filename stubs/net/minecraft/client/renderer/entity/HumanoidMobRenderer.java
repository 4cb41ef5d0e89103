// Stand-in for Minecraft's class HumanoidMobRenderer: the renderer of a humanoid mob.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, S extends HumanoidRenderState, M extends HumanoidModel<S>>
        extends AgeableMobRenderer<T, S, M> {
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        this(context, model, model, shadowRadius);
    }

    /**
     * Adds no layers; Minecraft's HumanoidMobRenderer adds head, wings and held-item layers.
     */
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M adultModel, M babyModel, float shadowRadius) {
        super(context, adultModel, babyModel, shadowRadius);
    }

    protected HumanoidModel.ArmPose getArmPose(T mob, HumanoidArm arm) {
        return HumanoidModel.ArmPose.EMPTY;
    }
}
