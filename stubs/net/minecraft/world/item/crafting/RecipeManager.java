// Stand-in for Minecraft's class RecipeManager: the loaded recipes, looked up by type and input.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public RecipeManager() {
    }

    /** Adds a recipe (the data-pack loading step of the host). */
    public void add(RecipeHolder<?> recipe) {
        recipes.add(recipe);
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return List.copyOf(recipes);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        for (RecipeHolder<?> r : recipes) if (r.id().equals(key)) return Optional.of(r);
        return Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type,
            I input, Level level) {
        for (RecipeHolder<?> r : recipes) {
            if (r.value().getType() == type && ((Recipe<I>) r.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) r);
            }
        }
        return Optional.empty();
    }
}
