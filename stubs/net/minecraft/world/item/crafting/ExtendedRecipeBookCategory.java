// Stand-in for Minecraft's interface ExtendedRecipeBookCategory: a tab or a search tab of the recipe book.
package net.minecraft.world.item.crafting;

import java.util.List;

public interface ExtendedRecipeBookCategory {
    default List<RecipeBookCategory> includedCategories() {
        return List.of();
    }
}
