package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.item.AmmoCatalog;

import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Variant arrows decay to their <strong>own</strong> rung: when an arrow's pickup item is about to be
 * set to a plain {@code minecraft:arrow}, the untipped twin of its current ammo
 * ({@link AmmoCatalog#untippedTwin}) is used instead, if there is one.
 */
@Mixin(Arrow.class)
public abstract class ArrowVariantDecayMixin {

	/**
	 * HEAD with argsOnly rewrites the argument before the setter stores it.
	 */
	@ModifyVariable(method = "setPickupItemStack", at = @At("HEAD"), argsOnly = true)
	private ItemStack exfilcraft$decayToOwnRung(ItemStack incoming) {
		// Only plain arrows are rewritten; null and other items pass through as given.
		if (incoming == null || !incoming.is(Items.ARROW)) return incoming;
		ItemStack current = ((AbstractArrow) (Object) this).getPickupItemStackOrigin();
		if (current == null) return incoming;
		Item untipped = AmmoCatalog.untippedTwin(current.getItem());
		// The replacement is a fresh single-item stack, so the incoming stack's count and
		// components are not carried over.
		return untipped == null ? incoming : new ItemStack(untipped);
	}
}
