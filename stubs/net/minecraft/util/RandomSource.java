// Skeleton of the stand-in for Minecraft's class RandomSource, to be filled from the mod's calls.
package net.minecraft.util;

public class RandomSource {
}
