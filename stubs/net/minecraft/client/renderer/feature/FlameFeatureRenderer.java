// Stand-in for Minecraft's class FlameFeatureRenderer: draws the flames on burning entities (nothing here).
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import org.joml.Quaternionf;

public class FlameFeatureRenderer {
    /** One burning entity submitted for flames. */
    public record Submit(PoseStack.Pose pose, EntityRenderState entityRenderState, Quaternionf rotation) {
    }
}
