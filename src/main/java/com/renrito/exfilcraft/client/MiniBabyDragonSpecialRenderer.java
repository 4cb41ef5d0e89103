/*
 * Draws the mini baby dragon as an item. The codec-registered Unbaked factory bakes a
 * MiniBabyDragonModel. The constructor poses that model once at a fixed animation time, measures
 * its bounding box, and stores a centre and a fit scale. Both submit and getExtents apply the same
 * pose transform and re-apply the fixed animation state, so the bounds reported to the GUI match
 * what is drawn.
 */
package com.renrito.exfilcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Vector3fc;

/**
 * Draws the mini baby dragon as an item model, using
 * {@link MiniBabyDragonModel} in a fixed pose, centred on its own extents and
 * scaled so its largest dimension fills one block.
 */
public class MiniBabyDragonSpecialRenderer implements NoDataSpecialModelRenderer {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("exfilcraft", "mini_baby_dragon");

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/mini_baby_dragon.png");
    // Size of the model's largest dimension after fitting, in blocks.
    private static final float TARGET_BLOCKS = 1.0f;

    // Animation time at which the item pose is sampled.
    private static final float ITEM_POSE_TICKS = 5.7f;

    private final MiniBabyDragonModel model;
    private final LivingEntityRenderState state = new LivingEntityRenderState();
    private final float fitScale;
    private final float centerX, centerY, centerZ;

    public MiniBabyDragonSpecialRenderer(MiniBabyDragonModel model) {
        this.model = model;
        state.ageInTicks = ITEM_POSE_TICKS;
        // Head looking straight ahead.
        state.yRot = 0.0f;
        state.xRot = 0.0f;
        // Poses the model before measuring, so the box covers the flapped wings and tail as they
        // appear at tick 5.7.
        this.model.setupAnim(state);

        List<Vector3fc> points = new ArrayList<>();
        this.model.root().getExtentsForGui(new PoseStack(), points::add);
        // Gathers the min and max of every extent point. If no points come back, span works out to
        // negative infinity and the centre stays 0.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (Vector3fc point : points) {
            minX = Math.min(minX, point.x()); maxX = Math.max(maxX, point.x());
            minY = Math.min(minY, point.y()); maxY = Math.max(maxY, point.y());
            minZ = Math.min(minZ, point.z()); maxZ = Math.max(maxZ, point.z());
        }
        centerX = (minX + maxX) * 0.5f;
        centerY = (minY + maxY) * 0.5f;
        centerZ = (minZ + maxZ) * 0.5f;
        // Fit the largest extent to the target size.
        float span = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
        // For example, a largest extent of 0.8 blocks gives fitScale 1.25. Spans of 0.0001 or
        // less, including the empty case, fall back to 1.
        fitScale = span > 0.0001f ? TARGET_BLOCKS / span : 1.0f;
    }

    private void pose(PoseStack matrix) {
        // Read bottom to top, these steps move the box centre to the origin, then scale and flip X
        // and Y, then shift to the block centre. The measured centre therefore lands at (0.5, 0.5,
        // 0.5).
        matrix.translate(0.5f, 0.5f, 0.5f);
        // Flip X and Y from model space and centre on the measured extents.
        matrix.scale(-fitScale, -fitScale, fitScale);
        matrix.translate(-centerX, -centerY, -centerZ);
    }

    @Override
    public void submit(PoseStack matrix, SubmitNodeCollector collector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        // Push and pop keep the caller's matrix unchanged after drawing.
        matrix.pushPose();
        pose(matrix);
        model.setupAnim(state);
        collector.submitModel(model, state, matrix, TEXTURE,
                lightCoords, OverlayTexture.NO_OVERLAY, outlineColor, null);
        matrix.popPose();
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        PoseStack matrix = new PoseStack();
        pose(matrix);
        model.setupAnim(state);
        model.root().getExtentsForGui(matrix, output);
    }

    public record Unbaked() implements NoDataSpecialModelRenderer.Unbaked {
        /**
         * The factory has no fields, so the codec always yields the same empty instance.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public MiniBabyDragonSpecialRenderer bake(SpecialModelRenderer.BakingContext context) {
            // Each bake builds a fresh model from the entity model set, so the extents are
            // measured again.
            return new MiniBabyDragonSpecialRenderer(
                    new MiniBabyDragonModel(context.entityModelSet().bakeLayer(MiniBabyDragonModel.LAYER)));
        }
    }
}
