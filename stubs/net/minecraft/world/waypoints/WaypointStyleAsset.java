// Stand-in for Minecraft's class WaypointStyleAsset: a locator-bar waypoint style (client asset).
package net.minecraft.world.waypoints;

public class WaypointStyleAsset {
}
