package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.enchant.GrindstoneSelection;

import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * With a single one-item input that has anything to strip, the grindstone outputs the item's
 * base form from {@link GrindstoneSelection#baseForm}. Two inputs keep vanilla behavior.
 */
@Mixin(GrindstoneMenu.class)
public abstract class GrindstoneResetMixin {
    @Inject(method = "computeResult", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$resetToBase(ItemStack input, ItemStack additional, CallbackInfoReturnable<ItemStack> cir) {
        // Two filled inputs go to vanilla.
        if (!input.isEmpty() && !additional.isEmpty()) return;
        ItemStack item = input.isEmpty() ? additional : input;
        // A stack of more than one item goes to vanilla.
        if (item.isEmpty() || item.getCount() > 1) return;
        if (!GrindstoneSelection.hasAnythingToStrip(item)) return;
        // Replaces the vanilla result entirely.
        cir.setReturnValue(GrindstoneSelection.baseForm(item));
    }
}
