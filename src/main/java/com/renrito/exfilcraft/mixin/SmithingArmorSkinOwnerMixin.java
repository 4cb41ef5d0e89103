package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.armorskin.ArmorSkins;

import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Owner rule for the smithing table: a skin template bound to another
 * player must not be usable. It is refused by clearing the result after it
 * has been computed, so the inputs simply stay in their slots.
 */
@Mixin(SmithingMenu.class)
public abstract class SmithingArmorSkinOwnerMixin {

    /**
     * Runs after vanilla has computed the result, so only the output is cleared and the inputs
     * stay in place.
     */
    @Inject(method = "createResult", at = @At("RETURN"))
    private void exfilcraft$refuseForeignSkinTemplate(CallbackInfo ci) {
        ItemCombinerMenuAccessor acc = (ItemCombinerMenuAccessor) this;
        // Slot 0 of the inputs holds the template.
        ItemStack template = acc.exfilcraft$inputSlots().getItem(0);
        if (ArmorSkins.isForeignTemplate(template, acc.exfilcraft$player())) {
            // An empty result leaves nothing to take.
            acc.exfilcraft$resultSlots().setItem(0, ItemStack.EMPTY);
        }
    }
}
