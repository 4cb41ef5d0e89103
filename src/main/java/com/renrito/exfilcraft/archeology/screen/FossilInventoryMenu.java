package com.renrito.exfilcraft.archeology.screen;

import com.renrito.exfilcraft.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A fossil's single row of nine slots over the player's inventory, laid out like a one-row chest
 * to match FossilInventoryScreen.
 */
public class FossilInventoryMenu extends AbstractContainerMenu {
    /** Slots in the fossil's row. */
    public static final int SLOTS = 9;

    private final Container fossil;

    /** The client side: a blank row that the server fills through slot sync. */
    public FossilInventoryMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(SLOTS));
    }

    public FossilInventoryMenu(int containerId, Inventory inventory, Container fossil) {
        super(ModMenus.FOSSIL_MENU.get(), containerId);
        checkContainerSize(fossil, SLOTS);
        this.fossil = fossil;
        fossil.startOpen(inventory.player);
        for (int col = 0; col < SLOTS; col++) {
            addSlot(new Slot(fossil, col, 8 + col * 18, 18));
        }
        // The player inventory sits where a one-row chest puts it.
        addStandardInventorySlots(inventory, 8, 49);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Fossil row to the player, the player's slots to the fossil row.
        boolean moved = index < SLOTS
                ? moveItemStackTo(stack, SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, SLOTS, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return fossil.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        fossil.stopOpen(player);
    }
}
