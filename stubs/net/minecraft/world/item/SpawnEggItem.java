// Skeleton of the stand-in for Minecraft's class SpawnEggItem, to be filled from the mod's calls.
package net.minecraft.world.item;

public class SpawnEggItem {
}
