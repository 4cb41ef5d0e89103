// Stand-in for Minecraft's class ItemInput: the item a command named, made into stacks.
package net.minecraft.commands.arguments.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemInput {
    private final Item item;

    public ItemInput(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    // The caller keeps each stack within the item's stack size.
    public ItemStack createItemStack(int count, boolean allowOversizedStacks) {
        return new ItemStack(item, count);
    }
}
