// Stand-in for Minecraft's class ContainerHelper: slot list helpers and item list save/load.
package net.minecraft.world;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0
                ? items.get(slot).split(amount) : ItemStack.EMPTY;
    }

    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) return ItemStack.EMPTY;
        ItemStack s = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return s;
    }

    public static void saveAllItems(ValueOutput out, NonNullList<ItemStack> items) {
        saveAllItems(out, items, true);
    }

    // Saved as "Items": one child per non-empty slot with "Slot" and "item".
    public static void saveAllItems(ValueOutput out, NonNullList<ItemStack> items, boolean saveEmpty) {
        ValueOutput.ValueOutputList list = out.childrenList("Items");
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            if (s.isEmpty()) continue;
            ValueOutput child = list.addChild();
            child.putByte("Slot", (byte) i);
            // Nests the stack under "item"; Minecraft writes the stack's own fields directly
            // beside "Slot" in each entry.
            child.store("item", ItemStack.CODEC, s);
        }
        if (!saveEmpty && list.isEmpty()) out.discard("Items");
    }

    public static void loadAllItems(ValueInput in, NonNullList<ItemStack> items) {
        for (ValueInput child : in.childrenListOrEmpty("Items")) {
            int slot = child.getByteOr("Slot", (byte) 0) & 255;
            if (slot < items.size()) items.set(slot, child.read("item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }
}
