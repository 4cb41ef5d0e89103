// Skeleton of the stand-in for Minecraft's class ShieldItem, to be filled from the mod's calls.
package net.minecraft.world.item;

public class ShieldItem {
}
