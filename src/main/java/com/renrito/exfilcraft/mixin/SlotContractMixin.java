package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.item.Contract;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Enforces two contract invariants at the slot level:
 * 1. Only the contract's owner can take it from any inventory menu.
 * 2. Contract items can never be stashed into an ender chest.
 */
@Mixin(Slot.class)
public abstract class SlotContractMixin {

    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$onlyOwnerTakesContracts(Player player, CallbackInfoReturnable<Boolean> cir) {
        Slot self = (Slot) (Object) this;
        // Only vetoes; when the stack is not foreign, vanilla's mayPickup result stands.
        if (Contract.isForeign(self.getItem(), player)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$noContractsInEnderChests(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        Slot self = (Slot) (Object) this;
        // Matched by container type, so any slot backed by an ender chest inventory refuses
        // contracts, in whatever menu it appears.
        if (self.container instanceof PlayerEnderChestContainer
                && Contract.forItem(stack.getItem()) != null) {
            cir.setReturnValue(false);
        }
    }
}
