/*
 * Draws a mini mimic at 0.45 scale with a 0.25 shadow, using the mod's mimic texture. It reuses
 * MimicRenderer's model layer and MimicRenderState. Whatever the entity's state, the extracted
 * render state is forced into an awake pose.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.MiniMimicEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class MiniMimicRenderer extends MobRenderer<MiniMimicEntity, MimicRenderState, MimicModel> {

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/mimic.png");

    private static final float SCALE = 0.45F;

    public MiniMimicRenderer(EntityRendererProvider.Context context) {
        super(context, new MimicModel(context.bakeLayer(MimicRenderer.MIMIC_LAYER)), 0.25F);
    }

    @Override
    public MimicRenderState createRenderState() {
        return new MimicRenderState();
    }

    @Override
    public void extractRenderState(MiniMimicEntity entity, MimicRenderState state, float partial) {
        super.extractRenderState(entity, state, partial);




        // Set after the base extraction so it wins on every frame: each mini mimic is drawn awake,
        // and biteMillis is pinned to -1.
        state.awake = true;
        state.biteMillis = -1.0F;
    }

    @Override
    protected void scale(MimicRenderState state, PoseStack pose) {
        // MobRenderer calls this while posing; the uniform 0.45 shrinks the full-size mimic model.
        pose.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public Identifier getTextureLocation(MimicRenderState state) {
        return TEXTURE;
    }
}
