/*
 * Draws Arbiter entities on the illager renderer with ArbiterModel baked from its own layer, a 0.5
 * shadow radius, a held-item layer and one fixed texture. Each frame extractRenderState copies the
 * stunned flag and whether the off-hand item can block attacks into ArbiterRenderState for the
 * model to read.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.ArbiterEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IllagerRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;

public class ArbiterRenderer extends IllagerRenderer<ArbiterEntity, ArbiterRenderState> {

    private static final Identifier TEXTURE =
        Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/arbiter.png");

    public ArbiterRenderer(EntityRendererProvider.Context context) {
        super(context, new ArbiterModel(context.bakeLayer(ArbiterModel.ARBITER_LAYER)), 0.5F);
        // Without this layer, items in the Arbiter's hands would not be drawn.
        this.addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public Identifier getTextureLocation(ArbiterRenderState state) {
        return TEXTURE;
    }

    @Override
    public ArbiterRenderState createRenderState() {
        return new ArbiterRenderState();
    }

    @Override
    public void extractRenderState(ArbiterEntity entity, ArbiterRenderState state, float partialTicks) {
        // The illager fields are filled first and the two Arbiter fields are then set on the same
        // state.
        super.extractRenderState(entity, state, partialTicks);
        state.stunned = entity.isStunned();
        // True for any off-hand item with the BLOCKS_ATTACKS component, a shield included.
        state.shieldInOffHand = entity.getOffhandItem()
            .has(DataComponents.BLOCKS_ATTACKS);
    }
}
