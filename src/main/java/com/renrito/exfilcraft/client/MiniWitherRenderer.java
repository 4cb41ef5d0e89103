package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.MiniWitherEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.wither.WitherBossModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.WitherRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renderer for the {@link MiniWitherEntity} display mob.
 *
 * The side heads' rotations ({@code yHeadRots} / {@code xHeadRots} in
 * {@link WitherRenderState}) are forced to the body rotation so they face forward.
 */
public class MiniWitherRenderer extends MobRenderer<MiniWitherEntity, WitherRenderState, WitherBossModel> {
    private static final Identifier TEXTURE =
        Identifier.withDefaultNamespace("textures/entity/wither/wither.png");
    /** Scale applied to the vanilla wither model. */
    private static final float SCALE = 0.4F;

    public MiniWitherRenderer(EntityRendererProvider.Context context) {
        // The shadow radius follows the model scale: 0.4 × 0.75 = 0.3.
        super(context, new WitherBossModel(context.bakeLayer(ModelLayers.WITHER)), SCALE * 0.75F);
    }

    @Override
    public WitherRenderState createRenderState() {
        return new WitherRenderState();
    }

    @Override
    public void extractRenderState(MiniWitherEntity entity, WitherRenderState state, float partialTick) {
        // The super call fills the head arrays, so the overrides below must come after it or they
        // would be overwritten.
        super.extractRenderState(entity, state, partialTick);
        // Snap both side heads to the body rotation, level.
        state.yHeadRots[0] = state.bodyRot;
        state.yHeadRots[1] = state.bodyRot;
        // A pitch of zero keeps both side heads level.
        state.xHeadRots[0] = 0.0F;
        state.xHeadRots[1] = 0.0F;
    }

    @Override
    protected void scale(WitherRenderState state, PoseStack poseStack) {
        poseStack.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public Identifier getTextureLocation(WitherRenderState state) {
        return TEXTURE;
    }
}
