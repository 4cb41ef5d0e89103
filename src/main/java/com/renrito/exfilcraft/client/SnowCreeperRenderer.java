/*
 * Draws the snow creeper exactly as the vanilla creeper renderer does, keeping its model, layers
 * and animation. It only replaces the texture with one fixed texture that ignores the render
 * state.
 */
package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.CreeperRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.CreeperRenderState;
import net.minecraft.resources.Identifier;

public class SnowCreeperRenderer extends CreeperRenderer {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/snow_creeper/snow_creeper.png");

	public SnowCreeperRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public Identifier getTextureLocation(CreeperRenderState state) {
		return TEXTURE;
	}
}
