// Stand-in for Minecraft's class TransmuteRecipe: a crafting recipe that changes an item's kind, keeping its components.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public final class TransmuteRecipe {
    private TransmuteRecipe() {
    }

    public static ItemStack createWithOriginalComponents(ItemStackTemplate result, ItemStack original) {
        ItemStack out = original.transmuteCopy(result.item().value(), result.count());
        out.applyComponents(result.components());
        return out;
    }
}
