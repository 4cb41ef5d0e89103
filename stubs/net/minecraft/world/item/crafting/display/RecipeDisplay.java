// Skeleton of the stand-in for Minecraft's class RecipeDisplay, to be filled from the mod's calls.
package net.minecraft.world.item.crafting.display;

public class RecipeDisplay {
}
