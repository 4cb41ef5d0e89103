/*
 * Overrides Item's durability-bar hooks for stacks in the REUSABLE_TEMPLATES tag, so the bar
 * tracks spent template uses from PermitUses. Each of the three hooks checks the tag first and, on
 * a match, returns its own value at HEAD. Items outside the tag fall through to vanilla's bar
 * logic. Visibility, width and color are worked out separately on each call, with no state kept
 * between them.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.item.PermitUses;
import com.renrito.exfilcraft.registry.ModItemTags;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds a stack bar to reusable templates showing spent uses, shown only once at least
 * one has been spent; width and color come from {@link PermitUses}.
 */
@Mixin(Item.class)
public abstract class TierTemplateBarMixin {

    @Inject(method = "isBarVisible", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$templateBarVisible(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (stack.is(ModItemTags.REUSABLE_TEMPLATES)) {
            // A fresh template with zero spent uses shows no bar; after one use is spent, spent
            // returns 1 and the bar appears.
            cir.setReturnValue(PermitUses.spent(stack) > 0);
        }
    }

    @Inject(method = "getBarWidth", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$templateBarWidth(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        if (stack.is(ModItemTags.REUSABLE_TEMPLATES)) {
            cir.setReturnValue(PermitUses.barWidth(stack));
        }
    }

    @Inject(method = "getBarColor", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$templateBarColor(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        if (stack.is(ModItemTags.REUSABLE_TEMPLATES)) {
            cir.setReturnValue(PermitUses.barColor(stack));
        }
    }
}
