// Stand-in for Minecraft's class CrossedArmsItemLayer: draws the item a villager holds in its crossed arms.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HoldingEntityRenderState;

public class CrossedArmsItemLayer<S extends HoldingEntityRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {
    public CrossedArmsItemLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    /**
     * Empty here; Minecraft's layer submits the held item at the crossed arms.
     */
    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state, float yRot,
                       float xRot) {
    }
}
