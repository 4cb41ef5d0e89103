// Stand-in for Minecraft's class RecipeBookCategory: a recipe book tab (identity only).
package net.minecraft.world.item.crafting;

public class RecipeBookCategory {
    public RecipeBookCategory() {
    }
}
