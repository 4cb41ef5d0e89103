/*
 * Mixin accessor that lets mod code overwrite a villager's trade list by assigning its offers
 * field.
 */
package com.renrito.exfilcraft.mixin;

import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Targets AbstractVillager, so every villager subclass gains the setter.
 */
@Mixin(AbstractVillager.class)
public interface AbstractVillagerAccessor {

	/** Replace the villager's offers directly. */
	@Accessor("offers")
	void exfilcraft$setOffers(MerchantOffers offers);
}
