// Stand-in for Minecraft's class Inventory: a player's 36 item slots plus armour and offhand, as a real list.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    // Slots 36..39 are feet, legs, chest, head; 40 is the offhand (they live on the player's equipment).
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
            EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final List<ItemStack> items = new ArrayList<>();
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        for (int i = 0; i < INVENTORY_SIZE; i++) items.add(ItemStack.EMPTY);
    }

    public List<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        // An out-of-range slot is silently ignored here; Minecraft's throws
        // IllegalArgumentException.
        if (isHotbarSlot(slot)) this.selected = slot;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public ItemStack setSelectedItem(ItemStack stack) {
        return items.set(selected, stack);
    }

    public int getContainerSize() {
        return INVENTORY_SIZE + EQUIPMENT.length;
    }

    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) return false;
        }
        return true;
    }

    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) return items.get(slot);
        if (slot >= INVENTORY_SIZE && slot < getContainerSize()) {
            return player.getEquipmentSlotItem(EQUIPMENT[slot - INVENTORY_SIZE]);
        }
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        ItemStack value = stack == null ? ItemStack.EMPTY : stack;
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, value);
        } else if (slot >= INVENTORY_SIZE && slot < getContainerSize()) {
            player.setEquipmentSlotItem(EQUIPMENT[slot - INVENTORY_SIZE], value);
        }
    }

    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    public void removeItem(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (getItem(i) == stack) {
                setItem(i, ItemStack.EMPTY);
                return;
            }
        }
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    public ItemStack removeFromSelected(boolean all) {
        ItemStack stack = getSelectedItem();
        return stack.isEmpty() ? ItemStack.EMPTY : removeItem(selected, all ? stack.getCount() : 1);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) return i;
        }
        return -1;
    }

    // Puts as much of the stack as fits (merging first); the stack shrinks by what was taken.
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (slot >= 0) {
            if (!getItem(slot).isEmpty()) return false;
            setItem(slot, take(stack));
            return true;
        }
        int before = stack.getCount();
        // Merges into the main slots in index order only; Minecraft's tries the selected slot and
        // the offhand first.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int room = Math.min(here.getMaxStackSize(), getMaxStackSize()) - here.getCount();
                if (room > 0) {
                    int moved = Math.min(room, stack.getCount());
                    here.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getMaxStackSize(), stack.getCount());
                items.set(i, stack.split(moved));
            }
        }
        return stack.isEmpty() || stack.getCount() < before;
    }

    public ItemStack addItem(ItemStack stack) {
        add(stack);
        return stack;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        placeItemBackInInventory(stack, true);
    }

    /**
     * sendPacket is ignored; Minecraft's sends the changed slot to a server player's client when
     * it is true.
     */
    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        add(stack);
        if (!stack.isEmpty()) player.drop(take(stack), false);
    }

    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack here = getItem(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) return true;
        }
        return false;
    }

    public boolean contains(Predicate<ItemStack> predicate) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (predicate.test(getItem(i))) return true;
        }
        return false;
    }

    public boolean contains(TagKey<Item> tag) {
        return contains(s -> !s.isEmpty() && s.is(tag));
    }

    public int countItem(Item item) {
        int count = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack here = getItem(i);
            if (here.is(item)) count += here.getCount();
        }
        return count;
    }

    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }

    public void dropAll() {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (!stack.isEmpty()) {
                player.drop(stack, true);
                setItem(i, ItemStack.EMPTY);
            }
        }
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        this.selected = other.selected;
    }

    public int getMaxStackSize() {
        return 99;
    }

    /**
     * Empty; Minecraft's counts each change.
     */
    public void setChanged() {
    }

    public boolean stillValid(Player player) {
        return true;
    }

    /**
     * Empty; Minecraft's runs inventoryTick on every held item each tick.
     */
    public void tick() {
    }

    private static ItemStack take(ItemStack stack) {
        ItemStack copy = stack.copy();
        stack.setCount(0);
        return copy;
    }
}
