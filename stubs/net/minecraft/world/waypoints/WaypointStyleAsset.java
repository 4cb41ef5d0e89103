// Skeleton of the stand-in for Minecraft's class WaypointStyleAsset, to be filled from the mod's calls.
package net.minecraft.world.waypoints;

public class WaypointStyleAsset {
}
