// Stand-in for Minecraft's class BreezeWindLayer: the wind swirl drawn around a breeze.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.monster.breeze.BreezeModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class BreezeWindLayer extends RenderLayer<LivingEntityRenderState, BreezeModel> {
    private final BreezeModel model;

    public BreezeWindLayer(RenderLayerParent<LivingEntityRenderState, BreezeModel> renderer, BreezeModel model) {
        super(renderer);
        this.model = model;
    }

    /**
     * Submits nothing here; Minecraft's layer draws the model with a scrolling wind texture.
     */
    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                       LivingEntityRenderState state, float yRot, float xRot) {
    }
}
