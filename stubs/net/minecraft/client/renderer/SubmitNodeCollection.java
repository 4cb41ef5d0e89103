// Stand-in for Minecraft's class SubmitNodeCollection: one draw order's submissions (counted, never drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;
import org.jspecify.annotations.Nullable;

/**
 * This counts only model and item submissions and keeps none of them; Minecraft's class stores
 * every submission for the feature renderers to draw.
 */
public class SubmitNodeCollection implements OrderedSubmitNodeCollector {
    private int submissions;

    @Override
    public void submitModel(Model<?> model, Object state, PoseStack poseStack, RenderType renderType, int lightCoords,
                            int overlayCoords, int tintedColor, @Nullable TextureAtlasSprite sprite, int outlineColor,
                            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        submissions++;
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemDisplayContext displayContext, int lightCoords, int overlayCoords,
                           int outlineColor, int[] tintLayers, List<BakedQuad> quads,
                           ItemStackRenderState.FoilType foilType) {
        submissions++;
    }

    public int submissions() {
        return submissions;
    }
}
