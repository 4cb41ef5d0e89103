// Skeleton of the stand-in for Minecraft's class Feature, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.feature;

public class Feature<T> {
}
