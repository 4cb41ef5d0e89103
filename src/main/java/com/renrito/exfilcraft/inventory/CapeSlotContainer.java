/*
 * A one-slot Container over the player's cape attachment. Every access reads the attachment fresh
 * through ModAttachments.getCape, and every change writes it back with setData, so the container
 * keeps no copy of its own. Slot indices other than 0 read as empty, and writes to them are
 * ignored.
 */
package com.renrito.exfilcraft.inventory;

import com.renrito.exfilcraft.data.CapeSlotData;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CapeSlotContainer implements Container {
    private final Player player;

    public CapeSlotContainer(Player player) {
        this.player = player;
    }

    /**
     * Fetched again on each call instead of being cached, so outside changes to the attachment are
     * always seen.
     */
    private CapeSlotData data() {
        return ModAttachments.getCape(player);
    }

    /**
     * The faction id stored with the cape, which can be checked when placing a faction cape.
     */
    public String currentFactionId() { return data().factionId; }

    @Override public int getContainerSize() { return 1; }
    @Override public boolean isEmpty() { return data().cape.isEmpty(); }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? data().cape : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot != 0) return ItemStack.EMPTY;
        CapeSlotData d = data();
        if (d.cape.isEmpty()) return ItemStack.EMPTY;
        // split takes up to amount from the stored stack in place and shrinks it. save then writes
        // the shrunken stack back.
        ItemStack r = d.cape.split(amount);
        save(d);
        return r;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot != 0) return ItemStack.EMPTY;
        CapeSlotData d = data();
        // Hands over the stored stack itself and leaves the slot empty.
        ItemStack r = d.cape;
        d.cape = ItemStack.EMPTY;
        save(d);
        return r;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot != 0) return;
        CapeSlotData d = data();
        // A null stack is stored as EMPTY, so the cape field is never null.
        d.cape = stack == null ? ItemStack.EMPTY : stack;
        save(d);
    }

    @Override public int getMaxStackSize() { return 1; }

    @Override public void setChanged() { save(data()); }

    /**
     * Only the exact player object this container was built for can use it.
     */
    @Override public boolean stillValid(Player p) { return p == player; }

    @Override
    public void clearContent() {
        CapeSlotData d = data();
        d.cape = ItemStack.EMPTY;
        save(d);
    }

    private void save(CapeSlotData d) {
        player.setData(ModAttachments.CAPE_SLOT.get(), d);
    }
}
