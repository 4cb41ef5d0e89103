// Skeleton of the stand-in for Minecraft's class WaypointStyleAssets, to be filled from the mod's calls.
package net.minecraft.world.waypoints;

public class WaypointStyleAssets {
}
