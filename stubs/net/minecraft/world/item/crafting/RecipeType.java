// Stand-in for Minecraft's interface RecipeType: a recipe kind's identity.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    RecipeType<AbstractCookingRecipe> SMELTING = register("smelting");
    RecipeType<AbstractCookingRecipe> BLASTING = register("blasting");
    RecipeType<AbstractCookingRecipe> SMOKING = register("smoking");
    RecipeType<AbstractCookingRecipe> CAMPFIRE_COOKING = register("campfire_cooking");
    RecipeType<SingleItemRecipe> STONECUTTING = register("stonecutting");
    RecipeType<SmithingRecipe> SMITHING = register("smithing");

    static <T extends Recipe<?>> RecipeType<T> register(String name) {
        RecipeType<T> type = simple(Identifier.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.RECIPE_TYPE, Identifier.withDefaultNamespace(name), type);
        return type;
    }

    static <T extends Recipe<?>> RecipeType<T> simple(Identifier id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                // This gives the full identifier, such as minecraft:crafting, where Minecraft's
                // registered types print only the bare name.
                return id.toString();
            }
        };
    }
}
