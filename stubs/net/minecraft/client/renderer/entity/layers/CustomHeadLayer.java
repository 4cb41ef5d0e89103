// Stand-in for Minecraft's class CustomHeadLayer: draws the block or skull worn on an entity's head.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class CustomHeadLayer<S extends LivingEntityRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {
    private final Transforms transforms;

    public CustomHeadLayer(RenderLayerParent<S, M> renderer, EntityModelSet modelSet,
                           PlayerSkinRenderCache skinCache, Transforms transforms) {
        super(renderer);
        this.transforms = transforms;
    }

    public CustomHeadLayer(RenderLayerParent<S, M> renderer, EntityModelSet modelSet, PlayerSkinRenderCache skinCache) {
        this(renderer, modelSet, skinCache, Transforms.DEFAULT);
    }

    /**
     * Submits nothing here; Minecraft's layer draws the worn skull or head item.
     */
    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state, float yRot,
                       float xRot) {
    }

    /** Where a worn head item sits: vertical offset, skull offset and scale. */
    public record Transforms(float horizontalScale, float skullYOffset, float yOffset) {
        /**
         * Minecraft's Transforms orders its components as yOffset, skullYOffset, horizontalScale,
         * so its DEFAULT has a scale of 1; here the 1.0F falls into yOffset.
         */
        public static final Transforms DEFAULT = new Transforms(0.0F, 0.0F, 1.0F);
    }
}
