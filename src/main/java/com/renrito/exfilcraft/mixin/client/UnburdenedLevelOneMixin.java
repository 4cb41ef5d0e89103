/*
 * Appends a space and the enchantment.level.1 translation to the inventory effect name of
 * Unburdened when its amplifier is 0.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.registry.ModEffects;

import net.minecraft.client.gui.screens.inventory.EffectsInInventory;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EffectsInInventory.class)
public abstract class UnburdenedLevelOneMixin {
	@Inject(
			method = "getEffectName",
			at = @At("RETURN"),
			cancellable = true
	)
	private void exfilcraft$showLevelOne(MobEffectInstance effect, CallbackInfoReturnable<Component> cir) {
		// Amplifier 0 is the first level; other levels and other effects keep the name
		// getEffectName produced.
		if (effect.getAmplifier() != 0 || !effect.is(ModEffects.UNBURDENED)) {
			return;
		}
		// copy() gives a mutable component to append to, leaving the returned original untouched.
		cir.setReturnValue(cir.getReturnValue().copy().append(CommonComponents.SPACE).append(Component.translatable("enchantment.level.1")));
	}
}
