/*
 * Draws the mini guardian with the vanilla guardian model and texture, shrunk by a fixed pose
 * scale. Each frame the base renderer copies shared entity data into a GuardianRenderState.
 * extractRenderState then adds the tail, spike and eye values that the guardian model reads. scale
 * applies to the pose before the model is drawn.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.MiniGuardianEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.guardian.GuardianModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.GuardianRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

// The vanilla guardian model scaled way down with the vanilla guardian texture.
public class MiniGuardianRenderer extends MobRenderer<MiniGuardianEntity, GuardianRenderState, GuardianModel> {
    private static final Identifier TEXTURE =
            Identifier.withDefaultNamespace("textures/entity/guardian/guardian.png");
    private static final float SCALE = 0.4f;
    private static final float TAIL_SPEED = 0.1f;

    public MiniGuardianRenderer(EntityRendererProvider.Context context) {
        // The last argument, 0.3, is the shadow radius.
        super(context, new GuardianModel(context.bakeLayer(ModelLayers.GUARDIAN)), 0.3f);
    }

    @Override
    public GuardianRenderState createRenderState() {
        return new GuardianRenderState();
    }

    @Override
    public void extractRenderState(MiniGuardianEntity entity, GuardianRenderState state, float partialTicks) {
        // This must run first because it fills walkAnimationSpeed, which the spike value reads.
        super.extractRenderState(entity, state, partialTicks);
        // The tail phase grows with the entity's age: at tickCount 20 and partialTicks 0.5 it is
        // 20.5 × 0.1 = 2.05.
        state.tailAnimation = (entity.tickCount + partialTicks) * TAIL_SPEED;
        // The spike value falls as walk speed rises. A walk speed of 0.25 gives 1 − 0.5 = 0.5, and
        // any speed of 0.5 or more gives 0.
        state.spikesAnimation = 1.0f - Math.min(1.0f, state.walkAnimationSpeed * 2.0f);
        // The eye follows the camera; no attack target is ever drawn.
        state.eyePosition = entity.getEyePosition(partialTicks);
        Entity cameraEntity = Minecraft.getInstance().getCameraEntity();
        // With no camera entity, both look fields are null, so the model gets no point to aim the
        // eye at.
        state.lookDirection = cameraEntity == null ? null : entity.getViewVector(partialTicks);
        state.lookAtPosition = cameraEntity == null ? null : cameraEntity.getEyePosition(partialTicks);
        state.attackTargetPosition = null;
    }

    @Override
    protected void scale(GuardianRenderState state, PoseStack pose) {
        // A uniform 0.4 on every axis makes the model two fifths of vanilla size.
        pose.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public Identifier getTextureLocation(GuardianRenderState state) {
        return TEXTURE;
    }
}
