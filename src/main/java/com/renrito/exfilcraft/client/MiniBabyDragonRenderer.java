/*
 * Renders the mini baby dragon entity with MiniBabyDragonModel baked from its layer, a plain
 * render state and one fixed texture, and shrinks it uniformly in scale.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.MiniBabyDragonEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renders the mini baby dragon with {@link MiniBabyDragonModel}, scaled down
 * uniformly.
 */
public class MiniBabyDragonRenderer
        extends MobRenderer<MiniBabyDragonEntity, LivingEntityRenderState, MiniBabyDragonModel> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/mini_baby_dragon.png");
    private static final float SCALE = 0.65f;

    public MiniBabyDragonRenderer(EntityRendererProvider.Context context) {
        // Small shadow to match the small body.
        super(context, new MiniBabyDragonModel(context.bakeLayer(MiniBabyDragonModel.LAYER)), 0.2f);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        // A plain LivingEntityRenderState is enough, because the model's setupAnim reads only
        // ageInTicks, yRot and xRot from it.
        return new LivingEntityRenderState();
    }

    @Override
    protected void scale(LivingEntityRenderState state, PoseStack matrix) {
        // Applies 0.65 on all three axes, so a model part one block long is drawn 0.65 blocks
        // long.
        matrix.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return TEXTURE;
    }
}
