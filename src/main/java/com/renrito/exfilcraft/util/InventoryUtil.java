package com.renrito.exfilcraft.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Inventory checks and payments shared by the shops, the auction house and the raid: whether a
 * player holds an item, counts and takes of matching stacks, and emerald payments.
 */
public final class InventoryUtil {

    private InventoryUtil() {}

    /**
     * Whether the whole of {@code stack} would fit in the main inventory (hotbar and the 27
     * slots above it), merging into matching stacks first. Armour and offhand slots never count.
     */
    public static boolean hasRoomFor(Player player, ItemStack stack) {
        if (stack.isEmpty()) return true;
        int left = stack.getCount();
        int cap = Math.min(stack.getMaxStackSize(), player.getInventory().getMaxStackSize());
        for (ItemStack slot : player.getInventory().getNonEquipmentItems()) {
            if (slot.isEmpty()) {
                left -= cap;
            } else if (ItemStack.isSameItemSameComponents(slot, stack)) {
                left -= Math.max(0, Math.min(cap, slot.getMaxStackSize()) - slot.getCount());
            }
            if (left <= 0) return true;
        }
        return false;
    }

    /** Loose emeralds anywhere in the player's inventory, the same slots consumeEmeralds takes from. */
    public static int countEmeralds(Player player) {
        Inventory inv = player.getInventory();
        int total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack slot = inv.getItem(i);
            if (slot.is(Items.EMERALD)) total += slot.getCount();
        }
        return total;
    }

    /**
     * Takes {@code amount} loose emeralds. Nothing is taken, and false returned, when the player
     * holds fewer; zero or less costs nothing and succeeds.
     */
    public static boolean consumeEmeralds(Player player, int amount) {
        if (amount <= 0) return true;
        if (countEmeralds(player) < amount) return false;
        Inventory inv = player.getInventory();
        int left = amount;
        for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
            ItemStack slot = inv.getItem(i);
            if (!slot.is(Items.EMERALD)) continue;
            int take = Math.min(left, slot.getCount());
            inv.removeItem(i, take);
            left -= take;
        }
        inv.setChanged();
        return true;
    }

    /** Whether any slot, armour and offhand included, holds {@code item}. */
    public static boolean playerHasItem(Player player, Item item) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(item)) return true;
        }
        return false;
    }

    /** How many items in the main inventory match {@code template} in item and components. */
    public static int countMatching(Player player, ItemStack template) {
        if (template.isEmpty()) return 0;
        int total = 0;
        for (ItemStack slot : player.getInventory().getNonEquipmentItems()) {
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, template)) total += slot.getCount();
        }
        return total;
    }

    /**
     * Removes up to {@code count} items matching {@code template} from the main inventory and
     * returns them as stacks (each within its max stack size). Empty when nothing matched.
     */
    public static List<ItemStack> takeMatching(Player player, ItemStack template, int count) {
        List<ItemStack> taken = new ArrayList<>();
        if (template.isEmpty() || count <= 0) return taken;
        Inventory inv = player.getInventory();
        List<ItemStack> main = inv.getNonEquipmentItems();
        int left = count;
        for (int i = 0; i < main.size() && left > 0; i++) {
            ItemStack slot = main.get(i);
            if (slot.isEmpty() || !ItemStack.isSameItemSameComponents(slot, template)) continue;
            int take = Math.min(left, slot.getCount());
            merge(taken, inv.removeItem(i, take));
            left -= take;
        }
        inv.setChanged();
        return taken;
    }

    /** Adds {@code part} to the last stack in {@code into} while it has room, else as a new stack. */
    private static void merge(List<ItemStack> into, ItemStack part) {
        if (part.isEmpty()) return;
        if (!into.isEmpty()) {
            ItemStack last = into.get(into.size() - 1);
            int room = last.getMaxStackSize() - last.getCount();
            int moved = Math.min(room, part.getCount());
            last.grow(moved);
            part.shrink(moved);
        }
        if (!part.isEmpty()) into.add(part);
    }
}
