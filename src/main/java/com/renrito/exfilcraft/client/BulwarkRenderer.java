/*
 * Renders the Bulwark with a stock humanoid model and a held-item layer, enlarged uniformly by
 * SCALE. The shadow radius and the pose-stack scale both come from that one constant, so changing
 * it keeps the shadow and the body in step. The mesh comes from createLayer and the texture is
 * fixed.
 */
package com.renrito.exfilcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

/**
 * The Bulwark: a humanoid drawn a fifth larger than a player, holding its weapon.
 */
public class BulwarkRenderer extends HumanoidMobRenderer<Mob, HumanoidRenderState, HumanoidModel<HumanoidRenderState>> {
    public static final ModelLayerLocation BULWARK_LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "bulwark"), "main");
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/bulwark.png");
    /** Drawn at 1.2 scale, to match its 2.4-block height. */
    private static final float SCALE = 1.2F;

    public BulwarkRenderer(EntityRendererProvider.Context context) {
        // The shadow radius is 0.5 × 1.2 = 0.6 blocks.
        super(context, new HumanoidModel<>(context.bakeLayer(BULWARK_LAYER)), 0.5F * SCALE);
        this.addLayer(new ItemInHandLayer<>(this));
    }

    /** The humanoid mesh on a 64×64 sheet. */
    public static LayerDefinition createLayer() {
        // The mesh has no cube inflation and no y offset, on a 64×64 texture like a player skin.
        return LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
    }

    @Override
    public HumanoidRenderState createRenderState() {
        return new HumanoidRenderState();
    }

    @Override
    protected void scale(HumanoidRenderState state, PoseStack poseStack) {
        // Equal scaling on all three axes keeps the proportions; the model is built at player size
        // and only enlarged here.
        poseStack.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public Identifier getTextureLocation(HumanoidRenderState state) {
        return TEXTURE;
    }
}
