// Skeleton of the stand-in for Minecraft's class HoeItem, to be filled from the mod's calls.
package net.minecraft.world.item;

public class HoeItem {
}
