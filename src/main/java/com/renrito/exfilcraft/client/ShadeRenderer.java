/*
 * Draws the Shade as a humanoid mob with its own baked model, lit at full block light whatever its
 * surroundings. Each frame the entity's charging flag is copied into the render state during
 * extraction. That flag is then read back to pick one of two textures.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.ShadeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * Renders the Shade at full block light, so it is always visible. Swaps to a
 * charging texture while charging.
 */
public class ShadeRenderer extends HumanoidMobRenderer<ShadeEntity, ShadeRenderState, ShadeModel> {

	private static final float SHADOW_RADIUS = 0.3f;
	private static final int FORCED_LIGHT = 15; // full block light

	private static final Identifier TEXTURE =
			Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/shade.png");
	private static final Identifier CHARGING_TEXTURE =
			Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/shade_charging.png");

	public ShadeRenderer(EntityRendererProvider.Context context) {
		super(context, new ShadeModel(context.bakeLayer(ShadeModel.SHADE_LAYER)), SHADOW_RADIUS);
	}

	/**
	 * Ignores the real light at pos, so darkness around the Shade never lowers its block light
	 * below the maximum.
	 */
	@Override
	protected int getBlockLightLevel(ShadeEntity shade, BlockPos pos) {
		return FORCED_LIGHT;
	}

	@Override
	public ShadeRenderState createRenderState() {
		return new ShadeRenderState();
	}

	@Override
	public void extractRenderState(ShadeEntity shade, ShadeRenderState state, float partialTick) {
		super.extractRenderState(shade, state, partialTick);
		// This must be set here, because getTextureLocation sees only the render state and not the
		// entity.
		state.isCharging = shade.isCharging();
	}

	@Override
	public Identifier getTextureLocation(ShadeRenderState state) {
		return state.isCharging ? CHARGING_TEXTURE : TEXTURE;
	}
}
