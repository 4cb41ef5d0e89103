/*
 * A two-slot Container over the item list in the player's safe-pocket attachment. Like the cape
 * container, it reads the attachment fresh on each call and writes it back with setData after
 * changes. Locking is not enforced here; it only exposes unlockedCount.
 */
package com.renrito.exfilcraft.inventory;

import com.renrito.exfilcraft.data.SafePocketData;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class SafePocketContainer implements Container {
    private final Player player;

    public SafePocketContainer(Player player) {
        this.player = player;
    }

    private SafePocketData data() {
        return ModAttachments.getPocket(player);
    }

    public int unlockedCount() {
        return data().unlockedCount();
    }

    /**
     * Fixed at 2 whatever the list length, so getItem and setItem check indices against the real
     * list size.
     */
    @Override public int getContainerSize() { return 2; }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : data().items) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        List<ItemStack> items = data().items;
        // An index outside the list returns EMPTY instead of throwing.
        return (slot >= 0 && slot < items.size()) ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        SafePocketData d = data();
        // ContainerHelper.removeItem splits up to amount from the stack in that slot. It returns
        // EMPTY for a bad index or an empty slot, and nothing is saved in that case.
        ItemStack r = ContainerHelper.removeItem(d.items, slot, amount);
        if (!r.isEmpty()) save(d);
        return r;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // ContainerHelper.takeItem replaces the slot with EMPTY and returns the stack that was
        // there.
        return ContainerHelper.takeItem(data().items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        SafePocketData d = data();
        if (slot >= 0 && slot < d.items.size()) {
            // Stores the given stack as it is. An index outside the list is ignored silently.
            d.items.set(slot, stack);
            save(d);
        }
    }

    @Override public int getMaxStackSize() { return 64; }

    @Override public void setChanged() { save(data()); }

    @Override public boolean stillValid(Player p) { return p == player; }

    @Override
    public void clearContent() {
        SafePocketData d = data();
        // Each entry is set to EMPTY instead of clearing the list, so the list keeps its length
        // and slot indices stay valid.
        for (int i = 0; i < d.items.size(); i++) d.items.set(i, ItemStack.EMPTY);
        save(d);
    }

    private void save(SafePocketData d) {
        player.setData(ModAttachments.SAFE_POCKET.get(), d);
    }
}
