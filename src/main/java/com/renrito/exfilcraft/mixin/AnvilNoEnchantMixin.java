package com.renrito.exfilcraft.mixin;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * No enchanting at the anvil: an enchanted book in the addition slot yields no result at all, and
 * enchantments on the addition item are never transferred to the result.
 */
@Mixin(AnvilMenu.class)
public abstract class AnvilNoEnchantMixin {

	/**
	 * Shadowed so the refusal can zero the level cost along with the empty result.
	 */
	@Shadow @Final private DataSlot cost;

	/** Refuse enchanted books before any result exists. */
	@Inject(method = "createResultInternal", at = @At("HEAD"), cancellable = true)
	private void exfilcraft$refuseBooks(CallbackInfo ci) {
		AbstractContainerMenu self = (AbstractContainerMenu) (Object) this;
		// Slot 1 is the addition slot. Only stored enchantments refuse, so an enchanted tool there
		// goes on to the transfer redirect.
		if (!self.getSlot(1).getItem().has(DataComponents.STORED_ENCHANTMENTS)) return;
		// Both the output slot and the cost are cleared, so no earlier result stays in the output
		// slot.
		self.getSlot(2).set(ItemStack.EMPTY);
		cost.set(0);
		ci.cancel();
	}

	/**
	 * The addition's enchantments read as empty, so nothing is <em>transferred</em> onto the result.
	 */
	@Redirect(
		method = "createResultInternal",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/enchantment/EnchantmentHelper;getEnchantmentsForCrafting(Lnet/minecraft/world/item/ItemStack;)Lnet/minecraft/world/item/enchantment/ItemEnchantments;", ordinal = 1)
	)
	private ItemEnchantments exfilcraft$noEnchantmentTransfer(ItemStack addition) {
		// Ordinal 1 targets the second getEnchantmentsForCrafting call in createResultInternal;
		// the call at ordinal 0 is left untouched.
		return ItemEnchantments.EMPTY;
	}
}
