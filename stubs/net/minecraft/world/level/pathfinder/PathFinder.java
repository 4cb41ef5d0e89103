// Skeleton of the stand-in for Minecraft's class PathFinder, to be filled from the mod's calls.
package net.minecraft.world.level.pathfinder;

public class PathFinder {
}
