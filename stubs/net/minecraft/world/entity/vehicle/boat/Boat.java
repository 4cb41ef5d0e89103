// Skeleton of the stand-in for Minecraft's class Boat, to be filled from the mod's calls.
package net.minecraft.world.entity.vehicle.boat;

public class Boat {
}
