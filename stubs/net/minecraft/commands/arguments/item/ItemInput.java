// Stand-in for Minecraft's class ItemInput: the item a command named with its components, made into stacks.
package net.minecraft.commands.arguments.item;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemInput {
    private final Item item;
    private final DataComponentPatch components;

    public ItemInput(Item item, DataComponentPatch components) {
        this.item = item;
        this.components = components;
    }

    public Item getItem() {
        return item;
    }

    // The caller keeps each stack within the item's stack size.
    public ItemStack createItemStack(int count, boolean allowOversizedStacks) {
        ItemStack stack = new ItemStack(item, count);
        stack.applyComponents(components);
        return stack;
    }
}
