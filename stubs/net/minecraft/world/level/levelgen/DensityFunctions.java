// Skeleton of the stand-in for Minecraft's class DensityFunctions, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen;

public class DensityFunctions {
}
