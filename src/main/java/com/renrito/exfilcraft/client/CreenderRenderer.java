/*
 * Renders the creender entity with CreenderModel and one fixed texture. Each frame
 * extractRenderState copies the swell and powered flag into a creeper render state, and scale then
 * reads the swell to stretch the pose stack, so the state has to be filled before scale runs.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.CreenderEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.CreeperRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * The Creender: its own long-legged model, swelling and flashing before it blows like a creeper.
 */
public class CreenderRenderer extends MobRenderer<CreenderEntity, CreeperRenderState, EntityModel<CreeperRenderState>> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/creender.png");

    public CreenderRenderer(EntityRendererProvider.Context context) {
        // The 0.5 is the shadow radius.
        super(context, new CreenderModel(context.bakeLayer(CreenderModel.LAYER)), 0.5F);
    }

    @Override
    public CreeperRenderState createRenderState() {
        return new CreeperRenderState();
    }

    @Override
    public void extractRenderState(CreenderEntity entity, CreeperRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Interpolated by partialTick so the growth stays smooth between ticks.
        state.swelling = entity.getSwelling(partialTick);
        state.isPowered = entity.isPowered();
    }

    @Override
    protected void scale(CreeperRenderState state, PoseStack poseStack) {
        // The creeper's swell: a wobble that grows as the fuse burns down.
        float swelling = state.swelling;
        // The wobble uses the unclamped swell, taken before the clamp and the squaring below.
        float wobble = 1.0F + Mth.sin(swelling * 100.0F) * swelling * 0.01F;
        swelling = Mth.clamp(swelling, 0.0F, 1.0F);
        // Squaring twice gives the fourth power, so the swell stays small until the fuse is nearly
        // out: 0.5 becomes 0.0625 and 0.9 about 0.656.
        swelling *= swelling;
        swelling *= swelling;
        // Width and height get the wobble in opposite directions. At a swell of 1 the wobble is 1
        // + sin(100) × 0.01 ≈ 0.995, so xz ≈ 1.4 × 0.995 ≈ 1.393 and y ≈ 1.1 / 0.995 ≈ 1.106.
        float xz = (1.0F + swelling * 0.4F) * wobble;
        float y = (1.0F + swelling * 0.1F) / wobble;
        poseStack.scale(xz, y, xz);
    }

    @Override
    public Identifier getTextureLocation(CreeperRenderState state) {
        return TEXTURE;
    }
}
