/*
 * Draws the soul blaze exactly as the vanilla blaze renderer does and only swaps in one fixed
 * texture.
 */
package com.renrito.exfilcraft.client;

import net.minecraft.client.renderer.entity.BlazeRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class SoulBlazeRenderer extends BlazeRenderer {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/soul_blaze/soul_blaze.png");
	
	public SoulBlazeRenderer(EntityRendererProvider.Context context) {
		super(context);
	}
	
	/**
	 * Same signature as the blaze renderer's texture method, so it overrides it and every state
	 * gets this texture.
	 */
	public Identifier getTextureLocation(LivingEntityRenderState state) {
		return TEXTURE;
	}
}
