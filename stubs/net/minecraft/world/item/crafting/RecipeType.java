// Skeleton of the stand-in for Minecraft's class RecipeType, to be filled from the mod's calls.
package net.minecraft.world.item.crafting;

public class RecipeType<T> {
}
