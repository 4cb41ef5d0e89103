/*
 * Renders the mini elder guardian with the vanilla elder guardian model and texture at 0.18 scale.
 * extractRenderState fills the guardian state itself: a tail sway driven by tick count, spikes
 * tied to walk speed, and an eye that tracks the camera entity. No attack beam is ever set.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.MiniElderGuardianEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.guardian.GuardianModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.GuardianRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

/**
 * Renders the mini elder guardian with the vanilla elder guardian model and
 * texture, scaled down.
 */
public class MiniElderGuardianRenderer
        extends MobRenderer<MiniElderGuardianEntity, GuardianRenderState, GuardianModel> {
    private static final Identifier TEXTURE =
            Identifier.withDefaultNamespace("textures/entity/guardian/guardian_elder.png");
    /**
     * Applied in scale on all three axes.
     */
    private static final float SCALE = 0.18f;
    private static final float TAIL_SPEED = 0.1f;

    public MiniElderGuardianRenderer(EntityRendererProvider.Context context) {
        super(context, new GuardianModel(context.bakeLayer(ModelLayers.ELDER_GUARDIAN)), 0.3f);
    }

    @Override
    public GuardianRenderState createRenderState() {
        return new GuardianRenderState();
    }

    @Override
    public void extractRenderState(MiniElderGuardianEntity entity, GuardianRenderState state,
            float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Grows steadily with age and does not reset: at 100 ticks the phase is 10.0.
        state.tailAnimation = (entity.tickCount + partialTicks) * TAIL_SPEED;
        // Spikes are out at rest and fold in as it moves.
        state.spikesAnimation = 1.0f - Math.min(1.0f, state.walkAnimationSpeed * 2.0f);
        // The eye follows the camera entity.
        state.eyePosition = entity.getEyePosition(partialTicks);
        Entity camera = Minecraft.getInstance().getCameraEntity();
        // With no camera entity, both look fields are null. Otherwise the entity's view vector and
        // the camera's eye position are passed.
        state.lookDirection = camera == null ? null : entity.getViewVector(partialTicks);
        state.lookAtPosition = camera == null ? null : camera.getEyePosition(partialTicks);
        // No attack target, so no beam.
        state.attackTargetPosition = null;
    }

    @Override
    protected void scale(GuardianRenderState state, PoseStack poseStack) {
        poseStack.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public Identifier getTextureLocation(GuardianRenderState state) {
        return TEXTURE;
    }
}
