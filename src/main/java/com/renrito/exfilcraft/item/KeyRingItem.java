package com.renrito.exfilcraft.item;

import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The key ring: a bundle that only takes keys (the keyring keys tag). The keys inside count as
 * carried; {@link KeyRing} reads and spends them.
 */
public class KeyRingItem extends BundleItem {

    public KeyRingItem(Item.Properties properties) {
        super(properties);
    }

    // A PRIMARY click that would move a non-key stack into the ring is refused; every other click
    // falls through to the bundle behaviour.
    @Override
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        if (action == ClickAction.PRIMARY
                && !slot.getItem().isEmpty() && !KeyRing.isKey(slot.getItem())) return false;
        return super.overrideStackedOnOther(stack, slot, action, player);
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess carriedItem) {
        // Same rule with the roles swapped: the carried stack is dropped onto the ring in the slot.
        if (action == ClickAction.PRIMARY
                && !other.isEmpty() && !KeyRing.isKey(other)) return false;
        return super.overrideOtherStackedOnMe(stack, other, slot, action, player, carriedItem);
    }
}
