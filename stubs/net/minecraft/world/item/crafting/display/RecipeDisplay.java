// Stand-in for Minecraft's interface RecipeDisplay: how the recipe book draws a recipe.
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay {
}
