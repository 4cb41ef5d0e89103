// Stand-in for Minecraft's interface OrderedSubmitNodeCollector: takes the models, items, text and geometry to draw.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public interface OrderedSubmitNodeCollector {
    // Models take any model with any state: the state is handed to the model's setupAnim by the drawer.
    void submitModel(Model<?> model, Object state, PoseStack poseStack, RenderType renderType, int lightCoords,
                     int overlayCoords, int tintedColor, @Nullable TextureAtlasSprite sprite, int outlineColor,
                     ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay);

    default void submitModel(Model<?> model, Object state, PoseStack poseStack, RenderType renderType, int lightCoords,
                             int overlayCoords, int outlineColor,
                             ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        submitModel(model, state, poseStack, renderType, lightCoords, overlayCoords, -1, null, outlineColor,
                crumblingOverlay);
    }

    default void submitModel(Model<?> model, Object state, PoseStack poseStack, Identifier texture, int lightCoords,
                             int overlayCoords, int outlineColor,
                             ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        submitModel(model, state, poseStack, model.renderType(texture), lightCoords, overlayCoords, outlineColor,
                crumblingOverlay);
    }

    /**
     * This and the other empty defaults (block model, custom geometry, name tag, text) drop their
     * input unless overridden; Minecraft declares them abstract, so every collector queues them.
     */
    default void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int lightCoords,
                                 int overlayCoords, @Nullable TextureAtlasSprite sprite) {
    }

    void submitItem(PoseStack poseStack, ItemDisplayContext displayContext, int lightCoords, int overlayCoords,
                    int outlineColor, int[] tintLayers, List<BakedQuad> quads, ItemStackRenderState.FoilType foilType);

    default void submitBlockModel(PoseStack poseStack, RenderType renderType, List<BlockStateModelPart> parts,
                                  int[] tints, int lightCoords, int overlayCoords, int outlineColor) {
    }

    default void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
    }

    default void submitNameTag(PoseStack poseStack, @Nullable Vec3 attachment, int yOffset, Component text,
                               boolean seeThrough, int lightCoords, CameraRenderState camera) {
    }

    default void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                            Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor,
                            int outlineColor) {
    }

    /** Writes vertices of custom geometry for one pose. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
