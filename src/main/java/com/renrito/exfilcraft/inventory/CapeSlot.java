/*
 * Inventory slot that takes only capes: a cosmetic cape is always accepted, and a faction cape
 * only when its faction id equals the current faction given by the supplier.
 */
package com.renrito.exfilcraft.inventory;

import com.renrito.exfilcraft.item.CapeItem;

import java.util.function.Supplier;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class CapeSlot extends Slot {
    /**
     * Read on every placement check, so a change of faction applies without rebuilding the slot.
     */
    private final Supplier<String> currentFaction;

    public CapeSlot(Container container, int index, int x, int y, Supplier<String> currentFaction) {
        super(container, index, x, y);
        this.currentFaction = currentFaction;
    }

    @Override public boolean isActive() { return true; }

    @Override
    public boolean mayPlace(ItemStack stack) {
        if (!(stack.getItem() instanceof CapeItem cape)) return false;
        if (cape.isCosmetic()) return true;
        // A null current faction rejects every non-cosmetic cape.
        return cape.faction().id().equals(currentFaction.get());
    }

    @Override public boolean mayPickup(Player player) { return true; }

    @Override public int getMaxStackSize() { return 1; }
}
