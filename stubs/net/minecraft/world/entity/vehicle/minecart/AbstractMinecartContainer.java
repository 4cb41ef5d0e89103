// Skeleton of the stand-in for Minecraft's class AbstractMinecartContainer, to be filled from the mod's calls.
package net.minecraft.world.entity.vehicle.minecart;

public class AbstractMinecartContainer {
}
