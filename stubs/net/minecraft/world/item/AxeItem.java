// Skeleton of the stand-in for Minecraft's class AxeItem, to be filled from the mod's calls.
package net.minecraft.world.item;

public class AxeItem {
}
