/*
 * Draws the cubozoa mob with a base texture and an eye-style glow layer, both picked by the
 * entity's variant number. extractRenderState copies the variant into the VariantRenderState each
 * frame, and both getTextureLocation and the glow layer's submit read it from there, so that copy
 * has to happen before either of them runs. TEXTURES and GLOW are indexed by the same variant, so
 * index 0 pairs the plain skin with its glow and index 1 pairs the sulphur skin with its glow.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.CubozoaEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/** Cubozoa with a glowing-eyes overlay keyed by the given variant. */
public class CubozoaRenderer
        extends MobRenderer<CubozoaEntity, VariantRenderState, CubozoaModel<VariantRenderState>> {

    /**
     * Keep the same length and order as GLOW, so that one variant number selects a matching skin
     * and glow.
     */
    private static final Identifier[] TEXTURES = {tex("cubozoa"), tex("cubozoa_sulphur")};
    private static final RenderType[] GLOW = {
            RenderTypes.eyes(tex("cubozoa_glow")),
            RenderTypes.eyes(tex("cubozoa_sulphur_glow"))};

    private static Identifier tex(String name) {
        return Identifier.fromNamespaceAndPath("exfilcraft",
                "textures/entity/cubozoa/" + name + ".png");
    }

    public CubozoaRenderer(EntityRendererProvider.Context context) {
        super(context, new CubozoaModel<>(context.bakeLayer(CubozoaModel.LAYER)), 0.3F);
        addLayer(new RenderLayer<>(this) {
            @Override
            public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                               VariantRenderState state, float yRot, float xRot) {
                // floorMod keeps any variant inside the array, including negative or out-of-range
                // values: variant 3 gives index 1, and variant -1 also gives index 1.
                RenderType type = GLOW[Math.floorMod(state.variant, GLOW.length)];
                // Resubmits the parent model with the same state and pose and with no overlay
                // tint, so the glow follows the body's animation exactly.
                collector.order(1).submitModel(this.getParentModel(), state, poseStack, type,
                        lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor, null);
            }
        });
    }

    @Override
    public VariantRenderState createRenderState() {
        return new VariantRenderState();
    }

    @Override
    public void extractRenderState(CubozoaEntity entity, VariantRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Read every frame, so a variant change on the entity shows up without rebuilding the
        // renderer.
        state.variant = entity.getVariant();
    }

    @Override
    public Identifier getTextureLocation(VariantRenderState state) {
        // Same wrap as the glow layer: variant 2 maps to index 0, the plain cubozoa texture.
        return TEXTURES[Math.floorMod(state.variant, TEXTURES.length)];
    }
}
