/*
 * Defines a single search tab covering the arrow and bolt fletching categories. It reads them from
 * their registry holders each time includedCategories is called, so both show up together in
 * search results.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.registry.ModRecipeBookCategories;

import java.util.List;

import net.minecraft.world.item.crafting.ExtendedRecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeBookCategory;

/** Recipe book search tab that shows both fletching categories. */
public enum FletchingSearchCategory implements ExtendedRecipeBookCategory {
    FLETCHING;

    @Override
    public List<RecipeBookCategory> includedCategories() {
        return List.of(
                ModRecipeBookCategories.FLETCHING_ARROWS.get(),
                ModRecipeBookCategories.FLETCHING_BOLTS.get());
    }
}
