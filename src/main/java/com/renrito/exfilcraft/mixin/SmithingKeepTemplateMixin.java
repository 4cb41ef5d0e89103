package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.item.PermitUses;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Smithing template reusability. A template that holds uses ({@link PermitUses}) is
 * remembered before the result is taken and put back into the template slot afterwards,
 * as long as one of its uses could be spent.
 */
@Mixin(SmithingMenu.class)
public abstract class SmithingKeepTemplateMixin {

    /**
     * Carries the template from the HEAD hook to the RETURN hook of one onTake call; it is reset
     * at RETURN so nothing carries into a later take.
     */
    private ItemStack exfilcraft$keptTemplate = ItemStack.EMPTY;

    @Inject(method = "onTake", at = @At("HEAD"))
    private void exfilcraft$rememberSkinTemplate(Player player, ItemStack carried, CallbackInfo ci) {
        // Slot 0 of the input container is the template slot, read before the rest of onTake runs.
        ItemStack template = this.exfilcraft$slots().getItem(0);
        // The copy keeps its count and data whatever onTake later does to the slot's stack.
        this.exfilcraft$keptTemplate = exfilcraft$isReusable(template) ? template.copy() : ItemStack.EMPTY;
    }

    private Container exfilcraft$slots() {
        return ((ItemCombinerMenuAccessor) this).exfilcraft$inputSlots();
    }

    private static boolean exfilcraft$isReusable(ItemStack stack) {
        return PermitUses.holdsUses(stack);
    }

    @Inject(method = "onTake", at = @At("RETURN"))
    private void exfilcraft$restoreSkinTemplate(Player player, ItemStack carried, CallbackInfo ci) {
        ItemStack kept = this.exfilcraft$keptTemplate;
        this.exfilcraft$keptTemplate = ItemStack.EMPTY;
        if (kept.isEmpty()) {
            return;
        }
        // If no use can be spent, the template is not put back and stays consumed.
        if (!PermitUses.spendOne(kept)) {
            return;
        }
        // Overwrites whatever onTake left in slot 0 with the copy, now one use lower.
        this.exfilcraft$slots().setItem(0, kept);
    }

}
