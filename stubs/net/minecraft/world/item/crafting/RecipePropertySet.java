// Skeleton of the stand-in for Minecraft's class RecipePropertySet, to be filled from the mod's calls.
package net.minecraft.world.item.crafting;

public class RecipePropertySet {
}
