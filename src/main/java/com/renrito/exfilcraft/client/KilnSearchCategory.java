package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModRecipeBookCategories;

import java.util.List;

import net.minecraft.world.item.crafting.ExtendedRecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeBookCategory;

/**
 * A synthetic recipe-book tab that spans several real categories. One enum value stands in for the kiln's two real
 * categories (blocks / misc) so the whole kiln recipe collection shows under a single tab in the recipe book's search.
 */
public enum KilnSearchCategory implements ExtendedRecipeBookCategory {
    KILN;

    @Override
    public List<RecipeBookCategory> includedCategories() {
        // Read from the registry holders on each call, so it is only usable after they are
        // registered. Must list the same categories KilnClient registers for KILN.
        return List.of(
                ModRecipeBookCategories.KILN_BLOCKS.get(),
                ModRecipeBookCategories.KILN_MISC.get());
    }
}
