// Skeleton of the stand-in for Minecraft's class PerlinSimplexNoise, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.synth;

public class PerlinSimplexNoise {
}
