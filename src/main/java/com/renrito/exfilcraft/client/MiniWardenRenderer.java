/*
 * Draws the mini warden display mob with the vanilla warden model and texture, shrunk uniformly.
 * One SCALE constant sets both the shadow radius given to the parent renderer and the pose-stack
 * scale in scale(), so the two stay in step when it changes.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.MiniWardenEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.warden.WardenModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.WardenRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renderer for the {@link MiniWardenEntity} display mob.
 */
public class MiniWardenRenderer extends MobRenderer<MiniWardenEntity, WardenRenderState, WardenModel> {
    private static final Identifier TEXTURE =
        Identifier.withDefaultNamespace("textures/entity/warden/warden.png");
    /** Scale applied to the vanilla warden model. */
    private static final float SCALE = 0.3F;

    public MiniWardenRenderer(EntityRendererProvider.Context context) {
        // Shadow radius is SCALE times 1.0, so 0.3 blocks.
        super(context, new WardenModel(context.bakeLayer(ModelLayers.WARDEN)), SCALE * 1.0F);
    }

    @Override
    public WardenRenderState createRenderState() {
        return new WardenRenderState();
    }

    @Override
    protected void scale(WardenRenderState state, PoseStack poseStack) {
        // Shrinks the vanilla model to 30% on every axis.
        poseStack.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public Identifier getTextureLocation(WardenRenderState state) {
        return TEXTURE;
    }
}
