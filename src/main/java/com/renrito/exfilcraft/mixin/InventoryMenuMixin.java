/*
 * Appends three extra slots to the player's inventory menu and gives them their own shift-click
 * handling. Two slots are safe-pocket slots and one is a cape slot. Each pocket slot is active
 * only while the container's unlocked count covers its index. Shift-clicking an added slot moves
 * its stack into the main inventory and hotbar, while slots below index 46 keep vanilla
 * quick-move.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.inventory.CapeSlot;
import com.renrito.exfilcraft.inventory.CapeSlotContainer;
import com.renrito.exfilcraft.inventory.SafePocketContainer;
import com.renrito.exfilcraft.inventory.SafePocketSlot;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the two safe pocket slots and the cape slot to the player's inventory menu. Mixed into
 * InventoryMenu itself (not AbstractContainerMenu) so no other container gets these slots.
 */
@Mixin(InventoryMenu.class)
public abstract class InventoryMenuMixin extends AbstractContainerMenu {

    /**
     * Exists only so the class compiles against AbstractContainerMenu, letting the handlers call
     * inherited addSlot and moveItemStackTo.
     */
    private InventoryMenuMixin(MenuType<?> type, int id) {
        super(type, id);
    }

    /**
     * Injecting at TAIL appends after the 46 vanilla slots, so the pockets take indices 46 and 47
     * and the cape takes 48.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void exfilcraft$addSafePocket(Inventory inv, boolean active, Player owner, CallbackInfo ci) {
        SafePocketContainer container = new SafePocketContainer(owner);
        // The availability lambdas are re-evaluated each time, so unlocking a pocket later enables
        // it without rebuilding the menu. Slot 1 needs at least two unlocked.
        this.addSlot(new SafePocketSlot(container, 0, 77, 44, () -> container.unlockedCount() > 0));
        this.addSlot(new SafePocketSlot(container, 1, 77, 26, () -> container.unlockedCount() > 1));
        // the cape slot follows the owner's current faction
        CapeSlotContainer capeContainer = new CapeSlotContainer(owner);
        this.addSlot(new CapeSlot(capeContainer, 0, 77, 8, capeContainer::currentFactionId));
    }

    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$pocketQuickMove(Player player, int index, CallbackInfoReturnable<ItemStack> cir) {
        // Index 46 and above covers exactly the three slots added here.
        if (index < 46) return; // vanilla slots keep their vanilla behavior
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            cir.setReturnValue(ItemStack.EMPTY);
            return;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // The end index is exclusive, so the range is slots 9 to 44: main inventory plus hotbar,
        // excluding armor, offhand and crafting. moveItemStackTo shrinks the stack in place.
        if (!this.moveItemStackTo(stack, 9, 45, false)) { // added slot -> main inventory + hotbar
            cir.setReturnValue(ItemStack.EMPTY);
            return;
        }
        // A fully moved stack clears the slot, and a partly moved one is marked changed so the
        // reduced count persists.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returns a copy of the stack as it was before the move.
        cir.setReturnValue(original);
    }
}
