// Skeleton of the stand-in for Minecraft's class Biome, to be filled from the mod's calls.
package net.minecraft.world.level.biome;

public class Biome {
}
