// Skeleton of the stand-in for Minecraft's class TreeFeatures, to be filled from the mod's calls.
package net.minecraft.data.worldgen.features;

public class TreeFeatures {
}
