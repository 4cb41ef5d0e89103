/*
 * Renders the Apothecary as an illager using the mod's custom illager model, baked from the
 * robe-split body layer that createLayer provides. The added held-item layer draws whatever the
 * mob holds, and every render state uses the same texture.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.ApothecaryEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IllagerRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;
import net.minecraft.resources.Identifier;

/**
 * The Apothecary: an illager with the mod's arm poses, drawn with its held potions.
 */
public class ApothecaryRenderer extends IllagerRenderer<ApothecaryEntity, IllagerRenderState> {
    public static final ModelLayerLocation APOTHECARY_LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("exfilcraft", "apothecary"), "main");
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/apothecary.png");

    public ApothecaryRenderer(EntityRendererProvider.Context context) {
        // 0.5 is the shadow radius in blocks.
        super(context, new CustomIllagerModel<>(context.bakeLayer(APOTHECARY_LAYER)), 0.5F);
        this.addLayer(new ItemInHandLayer<>(this));
    }

    /** The illager body layer, robe split off, on a 64×64 sheet. */
    public static LayerDefinition createLayer() {
        // This is the same layer definition that ArbiterModel.createLayer returns; here it is
        // baked under APOTHECARY_LAYER.
        return IllagerRobeBody.createBodyLayer();
    }

    @Override
    public IllagerRenderState createRenderState() {
        // A plain IllagerRenderState, since this renderer extracts no extra fields.
        return new IllagerRenderState();
    }

    @Override
    public Identifier getTextureLocation(IllagerRenderState state) {
        return TEXTURE;
    }
}
