// Stand-in for NeoForge's class RegisterRecipeBookSearchCategoriesEvent: mod-bus event grouping recipe book categories under a search tab.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.crafting.ExtendedRecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRecipeBookSearchCategoriesEvent extends Event implements IModBusEvent {
    private final Map<ExtendedRecipeBookCategory, List<RecipeBookCategory>> searchCategories = new LinkedHashMap<>();

    public RegisterRecipeBookSearchCategoriesEvent() {
    }

    public void register(ExtendedRecipeBookCategory searchCategory, RecipeBookCategory... includedCategories) {
        searchCategories.put(searchCategory, List.of(includedCategories));
    }

    public Map<ExtendedRecipeBookCategory, List<RecipeBookCategory>> getSearchCategories() {
        return searchCategories;
    }
}
