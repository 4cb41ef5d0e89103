// Skeleton of the stand-in for Minecraft's class RootPlacerType, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.feature.rootplacers;

public class RootPlacerType<T> {
}
