package com.renrito.exfilcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Measures the posed model of a living-entity renderer, so minis can be fitted into a slot or an
 * item cell by their drawn size rather than their hitbox.
 */
public final class MiniFit {

    private MiniFit() {}

    /**
     * Poses the renderer's model from the state and measures its root under the given pose.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Bounds measure(LivingEntityRenderer<?, ?, ?> renderer, LivingEntityRenderState state,
                                 PoseStack pose) {
        EntityModel model = (EntityModel) renderer.getModel();
        // The pose is set up from this state first, so the extents match what is drawn.
        model.setupAnim(state);
        Bounds bounds = new Bounds();
        bounds.add(model.root(), pose);
        return bounds;
    }

    /** The box around every vertex added so far, in the pose's space. */
    public static final class Bounds {
        private float minX = Float.MAX_VALUE;
        private float minY = Float.MAX_VALUE;
        private float minZ = Float.MAX_VALUE;
        private float maxX = -Float.MAX_VALUE;
        private float maxY = -Float.MAX_VALUE;
        private float maxZ = -Float.MAX_VALUE;
        private boolean measured;

        /** Adds the extents of a part and its children, posed by the given stack. */
        public void add(ModelPart part, PoseStack pose) {
            part.getExtentsForGui(pose, point -> {
                measured = true;
                minX = Math.min(minX, point.x());
                minY = Math.min(minY, point.y());
                minZ = Math.min(minZ, point.z());
                maxX = Math.max(maxX, point.x());
                maxY = Math.max(maxY, point.y());
                maxZ = Math.max(maxZ, point.z());
            });
        }

        /** False while no vertex has been added; the spans and centres mean nothing then. */
        public boolean measured() {
            return measured;
        }

        public float spanX() {
            return measured ? maxX - minX : 0.0F;
        }

        public float spanY() {
            return measured ? maxY - minY : 0.0F;
        }

        public float spanZ() {
            return measured ? maxZ - minZ : 0.0F;
        }

        /** The wider of the two horizontal spans, so a turning model always fits. */
        public float width() {
            return Math.max(spanX(), spanZ());
        }

        public float midX() {
            return measured ? (minX + maxX) * 0.5F : 0.0F;
        }

        public float midY() {
            return measured ? (minY + maxY) * 0.5F : 0.0F;
        }

        public float midZ() {
            return measured ? (minZ + maxZ) * 0.5F : 0.0F;
        }
    }
}
