// Skeleton of the stand-in for Minecraft's class RecipeBookCategory, to be filled from the mod's calls.
package net.minecraft.world.item.crafting;

public class RecipeBookCategory {
}
