package com.renrito.exfilcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Vector3fc;

/**
 * Shared body of the mini item renderers: one model in a fixed pose, centred on its own extents
 * and scaled so its largest dimension fills one block, as {@link MiniBabyDragonSpecialRenderer}
 * draws the baby dragon.
 */
abstract class FittedModelSpecialRenderer<S> implements NoDataSpecialModelRenderer {
    private final Model<S> model;
    private final S state;
    private final Identifier texture;
    private final float fitScale;
    private final float centerX;
    private final float centerY;
    private final float centerZ;

    /** The state is posed once by the caller and reused for every draw, so the pose never changes. */
    FittedModelSpecialRenderer(Model<S> model, S state, Identifier texture) {
        this.model = model;
        this.state = state;
        this.texture = texture;
        model.setupAnim(state);
        List<Vector3fc> points = new ArrayList<>();
        model.root().getExtentsForGui(new PoseStack(), points::add);
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (Vector3fc point : points) {
            minX = Math.min(minX, point.x()); maxX = Math.max(maxX, point.x());
            minY = Math.min(minY, point.y()); maxY = Math.max(maxY, point.y());
            minZ = Math.min(minZ, point.z()); maxZ = Math.max(maxZ, point.z());
        }
        // With no points the span is negative and the scale falls back to 1, centred on the origin.
        boolean measured = !points.isEmpty();
        centerX = measured ? (minX + maxX) * 0.5f : 0.0f;
        centerY = measured ? (minY + maxY) * 0.5f : 0.0f;
        centerZ = measured ? (minZ + maxZ) * 0.5f : 0.0f;
        float span = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
        fitScale = span > 0.0001f ? 1.0f / span : 1.0f;
    }

    private void pose(PoseStack matrix) {
        matrix.translate(0.5f, 0.5f, 0.5f);
        // Flip X and Y from model space and centre on the measured extents.
        matrix.scale(-fitScale, -fitScale, fitScale);
        matrix.translate(-centerX, -centerY, -centerZ);
    }

    @Override
    public void submit(PoseStack matrix, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
                       boolean hasFoil, int outlineColor) {
        matrix.pushPose();
        pose(matrix);
        model.setupAnim(state);
        collector.submitModel(model, state, matrix, texture, lightCoords, OverlayTexture.NO_OVERLAY, outlineColor, null);
        matrix.popPose();
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        PoseStack matrix = new PoseStack();
        pose(matrix);
        model.setupAnim(state);
        model.root().getExtentsForGui(matrix, output);
    }
}
