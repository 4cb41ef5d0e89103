package com.renrito.exfilcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/**
 * Draws the orbling's shell model over the core: a translucent, gently pulsing white sleeve,
 * or just an outline when the orbling is invisible but glowing.
 */
public class OrblingShellLayer extends RenderLayer<OrblingRenderState, OrblingModel> {

    private final OrblingModel model;

    public OrblingShellLayer(RenderLayerParent<OrblingRenderState, OrblingModel> parent,
            EntityModelSet modelSet) {
        super(parent);
        this.model = new OrblingModel(modelSet.bakeLayer(OrblingRenderer.ORBLING_SHELL_LAYER));
    }

    /** The baked shell model. */
    OrblingModel shellModel() {
        return model;
    }

    /**
     * Submit the shell geometry one order after the core model.
     */
    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            int lightCoords, OrblingRenderState state, float yRot, float xRot) {
        // Invisible but glowing: draw only the outline.
        boolean outlinePass = state.appearsGlowing() && state.isInvisible;
        // When the orbling is invisible and not glowing, the shell draws nothing, matching the
        // core.
        if (state.isInvisible && !outlinePass) {
            return;
        }
        int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0F);
        if (outlinePass) {
            // Order 1 draws after the core at the default order, so the shell sits over it.
            submitNodeCollector.order(1).submitModel(
                    this.model, state, poseStack,
                    RenderTypes.outline(OrblingRenderer.SHELL_TEXTURE),
                    lightCoords, overlay, state.outlineColor, null);
            return;
        }
        // White sleeve whose alpha pulses between about 76% and 100%.
        float pulse = 0.88F + 0.12F * (float) Math.sin(state.ageInTicks * 0.05F);
        // Pulse ranges over 0.76 to 1.0, which gives alpha 194 to 255.
        int alpha = Math.round(255.0F * pulse);
        // Alpha goes in the top byte; ORing it with 0xFFFFFF gives white at that alpha.
        int alphaPart = alpha << 24;
        submitNodeCollector.order(1).submitModel(this.model, state, poseStack,
                RenderTypes.entityTranslucent(OrblingRenderer.SHELL_TEXTURE),
                lightCoords, overlay, 0xFFFFFF | alphaPart, null, state.outlineColor, null);
    }
}
