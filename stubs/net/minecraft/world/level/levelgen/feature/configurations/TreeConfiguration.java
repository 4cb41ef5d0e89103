// Skeleton of the stand-in for Minecraft's class TreeConfiguration, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.feature.configurations;

public class TreeConfiguration {
}
