// Skeleton of the stand-in for Minecraft's class MenuType, to be filled from the mod's calls.
package net.minecraft.world.inventory;

public class MenuType<T> {
}
