/*
 * Draws the shadow villager with the vanilla villager and baby villager models, and the ageable
 * renderer picks between them by age. It adds a custom head layer and a crossed-arms held-item
 * layer. Each frame the entity's held item, unhappiness and villager data are copied into a plain
 * villager render state, which the model and layers read. Only the textures and the halved baby
 * shadow differ from the stock villager handling.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.ShadowVillagerEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.npc.BabyVillagerModel;
import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.layers.CrossedArmsItemLayer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.state.HoldingEntityRenderState;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.resources.Identifier;

public class ShadowVillagerRenderer extends AgeableMobRenderer<ShadowVillagerEntity, VillagerRenderState, VillagerModel> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/shadow_villager.png");
	private static final Identifier BABY_TEXTURE = Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/shadow_villager_baby.png");

	public ShadowVillagerRenderer(EntityRendererProvider.Context context) {
		super(context,
				new VillagerModel(context.bakeLayer(ModelLayers.VILLAGER)),
				new BabyVillagerModel(context.bakeLayer(ModelLayers.VILLAGER_BABY)),
				0.5f);
		// Reuses the vanilla villager head transforms, so a worn head item sits as it would on a
		// villager.
		this.addLayer(new CustomHeadLayer(this, context.getModelSet(), context.getPlayerSkinRenderCache(), VillagerRenderer.CUSTOM_HEAD_TRANSFORMS));
		this.addLayer(new CrossedArmsItemLayer(this));
	}

	@Override
	public VillagerRenderState createRenderState() {
		return new VillagerRenderState();
	}

	@Override
	public void extractRenderState(ShadowVillagerEntity entity, VillagerRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		// Fills the held-item part of the state, which the crossed-arms layer draws.
		HoldingEntityRenderState.extractHoldingEntityRenderState(entity, state, this.itemModelResolver);
		// Any positive counter counts as unhappy, while zero or less does not.
		state.isUnhappy = entity.getUnhappyCounter() > 0;
		state.villagerData = entity.getVillagerData();
	}

	@Override
	protected float getShadowRadius(VillagerRenderState entity) {
		float radius = super.getShadowRadius(entity);
		// Babies get half of whatever radius the parent computes. With the 0.5 passed to the
		// constructor as the base, a baby would get 0.25.
		return entity.isBaby ? radius * 0.5f : radius;
	}

	@Override
	public Identifier getTextureLocation(VillagerRenderState renderState) {
		return renderState.isBaby ? BABY_TEXTURE : TEXTURE;
	}
}
