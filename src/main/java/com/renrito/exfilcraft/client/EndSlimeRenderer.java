/*
 * Draws End slimes with the vanilla slime models, choosing one of four textures by variant.
 * extractRenderState copies the entity's variant into EndSlimeRenderState, and the texture lookup
 * and both layers read it from there. One layer draws the outer box with the same texture:
 * translucent normally, or only an outline when the slime is invisible but glowing. The other
 * layer adds an eyes glow for each variant that has one.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.EndSlimeEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.slime.SlimeModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.AbstractCubeMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/** Vanilla slime models with per-variant textures and a per-variant glow layer. */
public class EndSlimeRenderer extends AbstractCubeMobRenderer<EndSlimeEntity, EndSlimeRenderState, SlimeModel> {
    /**
     * Array position is the variant number: 0 is the base slime, 1 amber, 2 lake and 3 mossy. GLOW
     * must keep the same order.
     */
    private static final Identifier[] TEXTURES = {
            tex("end_slime"), tex("end_slime_amber"), tex("end_slime_lake"), tex("end_slime_mossy")
    };
    private static Identifier tex(String name) {
        return Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/end_slime/" + name + ".png");
    }

    // Per-variant glow render types; variant 3 (mossy) has no glow.
    private static final RenderType[] GLOW = {
            RenderTypes.eyes(tex("end_slime_glow")),
            RenderTypes.eyes(tex("end_slime_amber_glow")),
            RenderTypes.eyes(tex("end_slime_lake_glow")),
            null,
    };

    public EndSlimeRenderer(EntityRendererProvider.Context context) {
        // inner slime model; the outer translucent box and the glow are drawn as layers
        super(context, new SlimeModel(context.bakeLayer(ModelLayers.SLIME)));
        // The outer model is baked separately from the inner one and is used only by the first
        // layer below.
        SlimeModel translucentModel = new SlimeModel(context.getModelSet().bakeLayer(ModelLayers.SLIME_OUTER));

        addLayer(new RenderLayer<EndSlimeRenderState, SlimeModel>(this) {
            @Override
            public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                               EndSlimeRenderState state, float yRot, float xRot) {
                boolean glowOnly = state.appearsGlowing() && state.isInvisible;
                // Cases: if visible, the outer box is drawn translucent. If invisible and glowing,
                // only its outline is drawn. If invisible and not glowing, nothing is drawn here.
                if (state.isInvisible && !glowOnly) return;

                Identifier texture = EndSlimeRenderer.this.getTextureLocation(state);
                // The outer box takes the same hurt overlay as the body, so the whole slime shows
                // the hurt overlay.
                int overlayCoords = LivingEntityRenderer.getOverlayCoords(state, 0.0F);
                RenderType renderType = glowOnly
                        ? RenderTypes.outline(texture)
                        : RenderTypes.entityTranslucent(texture);
                collector.order(1).submitModel(translucentModel, state, poseStack, renderType,
                        lightCoords, overlayCoords, state.outlineColor, null);
            }
        });

        addLayer(new RenderLayer<EndSlimeRenderState, SlimeModel>(this) {
            @Override
            public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                               EndSlimeRenderState state, float yRot, float xRot) {
                // Wrapping works the same way as getTextureLocation, so variant 7 maps to 3
                // (mossy) and gets no glow.
                RenderType glow = GLOW[Math.floorMod(state.variant, GLOW.length)];
                if (glow == null) return;
                // The glow is drawn on the inner model with NO_OVERLAY, so hurt frames do not tint
                // it.
                collector.order(1).submitModel(getParentModel(), state, poseStack, glow,
                        lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor, null);
            }
        });
    }

    @Override
    public EndSlimeRenderState createRenderState() {
        return new EndSlimeRenderState();
    }

    @Override
    public void extractRenderState(EndSlimeEntity slime, EndSlimeRenderState state, float partialTick) {
        super.extractRenderState(slime, state, partialTick);
        // Both layers and getTextureLocation depend on this copy of the variant.
        state.variant = slime.getVariant();
    }

    @Override
    public Identifier getTextureLocation(EndSlimeRenderState state) {
        return TEXTURES[Math.floorMod(state.variant, TEXTURES.length)];
    }
}
