// Skeleton of the stand-in for Minecraft's class ChestBoat, to be filled from the mod's calls.
package net.minecraft.world.entity.vehicle.boat;

public class ChestBoat {
}
