// Stand-in for Minecraft's class BannerRenderer: submits banner pattern layers on a model (nothing is drawn).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import org.jspecify.annotations.Nullable;

public final class BannerRenderer {
    private BannerRenderer() {
    }

    /**
     * The body is empty, so nothing is submitted; Minecraft submits the base colour and then one
     * model per pattern layer.
     */
    public static <S> void submitPatterns(SpriteGetter sprites, PoseStack poseStack, SubmitNodeCollector collector,
                                          int lightCoords, int overlayCoords, Model<S> model, S state,
                                          boolean banner, DyeColor baseColor, BannerPatternLayers patterns,
                                          ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
    }
}
