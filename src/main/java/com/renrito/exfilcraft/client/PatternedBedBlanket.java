package com.renrito.exfilcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import org.jspecify.annotations.Nullable;

/**
 * The shared blanket model for patterned beds: a flat box laid over the mattress and drawn with banner
 * pattern layers.
 */
public final class PatternedBedBlanket {
    /**
     * Static helpers only; never instantiated.
     */
    private PatternedBedBlanket() {}

    // Model layer for the blanket mesh.
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "patterned_bed"), "main");

    // Mattress top face sits at y = 9/16 above the model origin; lift the blanket a fraction above flush.
    private static final float MATTRESS_TOP = 9.0F / 16.0F;
    /**
     * Keeps the blanket's underside just above the mattress top so the two coplanar faces don't
     * flicker against each other.
     */
    private static final float GAP = 0.0005F;
    // Scale across the blanket's face.
    private static final float SPREAD = 0.8F;
    // Scale along the blanket's thickness axis.
    private static final float THICKNESS = 0.4F;
    // Depth of the box's back face after scaling, subtracted so it rests on the mattress.
    private static final float BACK_FACE = THICKNESS / 16.0F;

    /** A single 20x40x1 box on a 64x64 texture. */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        root.addOrReplaceChild("blanket",
                CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-10.0F, 0.0F, -2.0F, 20.0F, 40.0F, 1.0F),
                PartPose.ZERO);

        // 64x64 holds the box's unwrapped faces: 2*(20+1) = 42 wide and 1+40 = 41 tall.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Wraps the baked blanket part in a solid entity model. */
    @SuppressWarnings("deprecation")
    public static Model<Unit> model(ModelPart root) {
        // Solid render type, so pattern layers draw without translucency on the base.
        return new Model.Simple(root, RenderTypes::entitySolid);
    }

    /**
     * Draws one blanket with the given base colour and banner pattern layers. The caller supplies the pose
     * (block-entity render or item render).
     *
     * @param model     the shared blanket model
     * @param poseStack positioned at the block origin
     * @param anchorX   X of the blanket's anchor, in blocks
     * @param anchorZ   Z of the blanket's anchor, in blocks
     * @param yaw       rotation about Y, in degrees
     */
    @SuppressWarnings("deprecation")
    public static void submit(
            SpriteGetter sprites, Model<Unit> model, PoseStack poseStack, SubmitNodeCollector collector,
            int lightCoords, int overlayCoords,
            float anchorX, float anchorZ, float yaw,
            DyeColor baseColor, BannerPatternLayers patterns,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {

        poseStack.pushPose();
        // With these constants the box sits at y = 0.5625 + 0.0005 - 0.025 = 0.538 blocks, putting
        // its top just over the mattress.
        poseStack.translate(anchorX, MATTRESS_TOP + GAP - BACK_FACE, anchorZ);
        // Yaw is applied before the X tilt so it turns about the world's vertical axis, not the
        // tipped one.
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        // Tips the box's 40-unit Y length down into the horizontal plane so it runs along the bed.
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        // Two negative factors flip two axes, which keeps face winding unchanged. At model scale
        // the 20x40x1 box becomes 16x32x0.4 pixels: 1 block wide, 2 long and 0.025 thick, which
        // matches BACK_FACE.
        poseStack.scale(SPREAD, -SPREAD, -THICKNESS);

        BannerRenderer.submitPatterns(
                sprites, poseStack, collector, lightCoords, overlayCoords,
                model, Unit.INSTANCE, true, baseColor, patterns, breakProgress);

        // Must balance the push above so the caller's pose is unchanged.
        poseStack.popPose();
    }
}
