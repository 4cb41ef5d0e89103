package com.renrito.exfilcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * Primed charged TNT: the primed TNT block, wrapped in the same energy shell as the placed block.
 */
public class ChargedTntRenderer extends TntRenderer {

    public ChargedTntRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void submit(EntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);
        poseStack.pushPose();
        // The shell is laid out for a block at 0..1; the entity stands at the block's bottom centre.
        poseStack.translate(-0.5F, 0.0F, -0.5F);
        EnergyShell.submit(poseStack, collector, state.ageInTicks);
        poseStack.popPose();
    }
}
