package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.item.MiniItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stops a player from taking a mini that is foreign to them out of any
 * inventory slot (player inventory, chests, hotbar, offhand, ...).
 */
@Mixin(Slot.class)
public abstract class SlotMiniMixin {
    /**
     * Runs at HEAD so a foreign mini is refused before any vanilla checks.
     */
    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$onlyOwnerTakesMinis(Player player, CallbackInfoReturnable<Boolean> cir) {
        // The mixin instance is the target Slot at runtime.
        Slot self = (Slot) (Object) this;
        if (MiniItem.isForeign(self.getItem(), player)) {
            // Setting a return value cancels the method, so vanilla mayPickup is skipped;
            // otherwise it runs unchanged.
            cir.setReturnValue(false);
        }
    }
}
