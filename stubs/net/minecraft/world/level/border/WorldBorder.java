// Skeleton of the stand-in for Minecraft's class WorldBorder, to be filled from the mod's calls.
package net.minecraft.world.level.border;

public class WorldBorder {
}
