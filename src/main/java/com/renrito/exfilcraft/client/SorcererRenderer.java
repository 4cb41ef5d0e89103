/*
 * Draws the sorcerer with the illager model baked from the vanilla evoker layer and a plain
 * illager render state. It adds a held-item layer so anything held is drawn in the hand. Every
 * frame uses the same single texture regardless of state.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.SorcererEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.illager.IllagerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IllagerRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;
import net.minecraft.resources.Identifier;

public class SorcererRenderer extends IllagerRenderer<SorcererEntity, IllagerRenderState> {
	/**
	 * Shadow radius in blocks, passed to the parent renderer.
	 */
	private static final float SHADOW_RADIUS = 0.5f;
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/sorcerer.png");

	public SorcererRenderer(EntityRendererProvider.Context context) {
		super(context, new IllagerModel(context.bakeLayer(ModelLayers.EVOKER)), SHADOW_RADIUS);
		// The layer reads the hand items that the parent's state extraction records.
		this.addLayer(new ItemInHandLayer(this));
	}

	@Override
	public Identifier getTextureLocation(IllagerRenderState renderState) {
		return TEXTURE;
	}

	@Override
	public IllagerRenderState createRenderState() {
		return new IllagerRenderState();
	}
}
