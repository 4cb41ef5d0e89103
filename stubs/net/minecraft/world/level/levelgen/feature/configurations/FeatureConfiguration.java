// Skeleton of the stand-in for Minecraft's class FeatureConfiguration, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
