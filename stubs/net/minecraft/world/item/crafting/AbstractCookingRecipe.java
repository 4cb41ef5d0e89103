// Skeleton of the stand-in for Minecraft's class AbstractCookingRecipe, to be filled from the mod's calls.
package net.minecraft.world.item.crafting;

public class AbstractCookingRecipe {
}
