// Skeleton of the stand-in for Minecraft's class FixedBiomeSource, to be filled from the mod's calls.
package net.minecraft.world.level.biome;

public class FixedBiomeSource {
}
