// Skeleton of the stand-in for Minecraft's class WaypointStyle, to be filled from the mod's calls.
package net.minecraft.client.resources;

public class WaypointStyle {
}
