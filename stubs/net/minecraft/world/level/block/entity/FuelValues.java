// Skeleton of the stand-in for Minecraft's class FuelValues, to be filled from the mod's calls.
package net.minecraft.world.level.block.entity;

public class FuelValues {
}
