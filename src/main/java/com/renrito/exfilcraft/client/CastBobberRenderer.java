/*
 * Draws the bobber as a single camera-facing square with the vanilla fishing-hook texture at half
 * size, lit by the light value stored in the render state. The base renderer's own submission runs
 * afterwards.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.CastBobberEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * The bobber a resident fisherman casts: the fishing-hook sprite, turned to face the camera.
 */
public class CastBobberRenderer extends EntityRenderer<CastBobberEntity, EntityRenderState> {
    private static final Identifier TEXTURE =
            Identifier.withDefaultNamespace("textures/entity/fishing_hook.png");

    public CastBobberRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }

    @Override
    public void submit(EntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        poseStack.pushPose();
        // Half scale makes the unit quad 0.5 blocks wide.
        poseStack.scale(0.5F, 0.5F, 0.5F);
        // Rotating by the camera orientation turns the quad to face the viewer from any angle.
        poseStack.mulPose(camera.orientation);
        int light = state.lightCoords;
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(TEXTURE), (pose, buffer) -> {
            // The corners go bottom-left, bottom-right, top-right, top-left, and V runs opposite
            // to y so that the texture's top row sits at the top of the quad.
            vertex(buffer, pose, light, 0.0F, 0, 0, 1);
            vertex(buffer, pose, light, 1.0F, 0, 1, 1);
            vertex(buffer, pose, light, 1.0F, 1, 1, 0);
            vertex(buffer, pose, light, 0.0F, 1, 0, 0);
        });
        poseStack.popPose();
        // This runs after popPose so the base renderer works from the unscaled, unrotated pose.
        super.submit(state, poseStack, collector, camera);
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, int light, float x, int y, int u, int v) {
        // Subtracting 0.5 centres the unit quad on the entity's origin, from -0.5 to 0.5 before
        // the half scale; colour -1 is opaque white, so the texture is not tinted.
        buffer.addVertex(pose, x - 0.5F, y - 0.5F, 0.0F).setColor(-1).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0.0F, 1.0F, 0.0F);
    }
}
