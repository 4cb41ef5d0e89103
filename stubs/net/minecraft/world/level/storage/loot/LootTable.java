// Stand-in for Minecraft's class LootTable: a loot table; rolls hand back the items it was built with (none by default).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<ItemStack> items;

    public LootTable(List<ItemStack> items) {
        this.items = List.copyOf(items);
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack stack : items) out.add(stack.copy());
        return out;
    }

    public List<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        return getRandomItems(params);
    }

    public List<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(params);
    }

    public void getRandomItems(LootParams params, long seed, Consumer<ItemStack> output) {
        getRandomItems(params).forEach(output);
    }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        getRandomItems(params).forEach(output);
    }

    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> output) {
        for (ItemStack stack : items) output.accept(stack.copy());
    }

    // Puts the rolled items into the container's empty slots, in slot order.
    public void fill(Container container, LootParams params, long seed) {
        int slot = 0;
        for (ItemStack stack : getRandomItems(params, seed)) {
            while (slot < container.getContainerSize() && !container.getItem(slot).isEmpty()) slot++;
            if (slot >= container.getContainerSize()) return;
            container.setItem(slot++, stack);
        }
    }
}
