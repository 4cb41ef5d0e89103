package com.renrito.exfilcraft.example;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The game's container sync from the server to the client's copy, for one server inventory or menu: each slot, the
 * carried stack and each data value the server changed since it last sent them is sent again (a stack as a copy),
 * so what the client changed on its own stays until the server changes that slot. A fresh sync sends everything,
 * as opening a menu or a new local player does.
 */
final class ContainerSync {
    private final List<ItemStack> sentSlots = new ArrayList<>();
    private int[] sentData;
    private ItemStack sentCarried;
    private int sentSelected = -1;

    /** The server player's inventory (armour and offhand too) and selected hotbar slot, to the local player's. */
    void inventory(Inventory from, Inventory to) {
        for (int i = 0; i < from.getContainerSize(); i++) {
            int slot = i;
            ifChanged(i, from.getItem(i), stack -> to.setItem(slot, stack));
        }
        if (from.getSelectedSlot() != sentSelected) {
            sentSelected = from.getSelectedSlot();
            to.setSelectedSlot(sentSelected);
        }
    }

    /** The server menu's slots, carried stack and data values, to the client's menu of the same id. */
    void menu(AbstractContainerMenu from, AbstractContainerMenu to) {
        int slots = Math.min(from.slots.size(), to.slots.size());
        for (int i = 0; i < slots; i++) {
            int slot = i;
            ifChanged(i, from.getSlot(i).getItem(), stack -> to.setItem(slot, from.getStateId(), stack));
        }
        ItemStack carried = from.getCarried();
        if (sentCarried == null || !ItemStack.matches(sentCarried, carried)) {
            sentCarried = carried.copy();
            to.setCarried(carried.copy());
        }
        int[] data = from.getDataValues();
        for (int i = 0; i < data.length; i++) {
            if (sentData == null || sentData[i] != data[i]) {
                to.setData(i, data[i]);
            }
        }
        sentData = data;
    }

    // Sends a copy of the slot's stack when it differs from what was last sent for that slot.
    private void ifChanged(int slot, ItemStack now, Consumer<ItemStack> send) {
        while (sentSlots.size() <= slot) {
            sentSlots.add(null);
        }
        ItemStack sent = sentSlots.get(slot);
        if (sent == null || !ItemStack.matches(sent, now)) {
            sentSlots.set(slot, now.copy());
            send.accept(now.copy());
        }
    }
}
