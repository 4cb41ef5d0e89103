// Stand-in for Minecraft's class ModelFeatureRenderer: draws submitted models (nothing is drawn here).
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

public class ModelFeatureRenderer {
    /** The block-breaking overlay drawn over a model: its stage and pose. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
