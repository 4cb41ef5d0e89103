/*
 * Draws the Bonecaller through the illager renderer using the evoker's baked model parts, and
 * every state maps to one fixed texture. The held-item layer is added after the super constructor
 * has set up the base model, so items in hand are drawn along with the body.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.BonecallerEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.illager.IllagerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IllagerRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renders the Bonecaller with Vanilla's evoker model and its own texture, plus a
 * held-item layer.
 */
public class BonecallerRenderer extends IllagerRenderer<BonecallerEntity, IllagerRenderState> {
    private static final float SHADOW_RADIUS = 0.5F;
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("exfilcraft",
            "textures/entity/bonecaller.png");

    public BonecallerRenderer(EntityRendererProvider.Context context) {
        // The evoker layer's baked parts are wrapped in a new IllagerModel, and SHADOW_RADIUS sets
        // the ground shadow size in blocks.
        super(context, new IllagerModel(context.bakeLayer(ModelLayers.EVOKER)), SHADOW_RADIUS);
        this.addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public Identifier getTextureLocation(IllagerRenderState state) {
        return TEXTURE;
    }

    @Override
    public IllagerRenderState createRenderState() {
        // A plain IllagerRenderState is enough because this renderer copies no extra per-entity
        // fields.
        return new IllagerRenderState();
    }
}
