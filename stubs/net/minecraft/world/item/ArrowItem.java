// Skeleton of the stand-in for Minecraft's class ArrowItem, to be filled from the mod's calls.
package net.minecraft.world.item;

public class ArrowItem {
}
