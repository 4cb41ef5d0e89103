package com.renrito.exfilcraft.fletching;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

import org.jspecify.annotations.Nullable;

/**
 * A fletching craft that reports how it consumes its input and where each ingredient comes from.
 */
public interface FletchingCraft {
    /**
     * Per-slot count decrement to apply on craft.
     */
    int[] consumption(CraftingInput container);

    /** Source indices in {@code items} for the craft's ingredients, or {@code null} if they cannot be found. */
    int @Nullable [] sources(List<ItemStack> items);
}
