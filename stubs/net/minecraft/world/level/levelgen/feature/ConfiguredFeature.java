// Skeleton of the stand-in for Minecraft's class ConfiguredFeature, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.feature;

public class ConfiguredFeature<T, U> {
}
