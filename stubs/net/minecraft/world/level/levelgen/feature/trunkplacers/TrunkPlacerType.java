// Skeleton of the stand-in for Minecraft's class TrunkPlacerType, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.feature.trunkplacers;

public class TrunkPlacerType<T> {
}
