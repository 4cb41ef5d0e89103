/*
 * Draws the End fish with its own model, picking one of eight textures by the entity's variant and
 * adding a glow layer that uses a matching glow texture with the eyes render type. Each frame,
 * extractRenderState copies the variant into the render state, and both getTextureLocation and the
 * glow layer read it from there, wrapping it into range.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.EndFishEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/** End fish renderer with a per-variant texture and a per-variant glow layer drawn with "eyes" rendering. */
public class EndFishRenderer extends MobRenderer<EndFishEntity, VariantRenderState, EndFishModel<VariantRenderState>> {
    // One texture per variant.
    private static final Identifier[] TEXTURES = new Identifier[8];
    static {
        // Array index i is the variant number, so texture end_fish_i.png belongs to variant i.
        for (int i = 0; i < TEXTURES.length; i++) {
            TEXTURES[i] = Identifier.fromNamespaceAndPath("exfilcraft",
                    "textures/entity/end_fish/end_fish_" + i + ".png");
        }
    }

    // Per-variant glow render types, built once.
    private static final RenderType[] GLOW = new RenderType[8];
    static {
        // The render types are built once here rather than on every frame, and use the same
        // index-to-variant mapping as TEXTURES.
        for (int i = 0; i < GLOW.length; i++) {
            GLOW[i] = RenderTypes.eyes(Identifier.fromNamespaceAndPath("exfilcraft",
                    "textures/entity/end_fish/end_fish_" + i + "_glow.png"));
        }
    }

    public EndFishRenderer(EntityRendererProvider.Context context) {
        // The 0.2f is the shadow radius passed to MobRenderer.
        super(context, new EndFishModel<>(context.bakeLayer(EndFishModel.LAYER)), 0.2f);
        addLayer(new RenderLayer<VariantRenderState, EndFishModel<VariantRenderState>>(this) {
            @Override
            public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                               VariantRenderState state, float yRot, float xRot) {
                // floorMod keeps any variant, even a negative or too large one, inside the array;
                // for example 9 maps to 1 and -1 maps to 7.
                var type = GLOW[Math.floorMod(state.variant, GLOW.length)];
                // The glow uses NO_OVERLAY, so it takes no hurt or death overlay tint, and it is
                // queued at order 1 with the parent model.
                collector.order(1).submitModel(getParentModel(), state, poseStack, type,
                        lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor, null);
            }
        });
    }

    @Override
    public VariantRenderState createRenderState() {
        return new VariantRenderState();
    }

    @Override
    public void extractRenderState(EndFishEntity fish, VariantRenderState state, float partialTick) {
        super.extractRenderState(fish, state, partialTick);
        // The layers see only the render state, so the variant must be copied here for them to use
        // it.
        state.variant = fish.getVariant();
    }

    @Override
    public Identifier getTextureLocation(VariantRenderState state) {
        return TEXTURES[Math.floorMod(state.variant, TEXTURES.length)];
    }
}
