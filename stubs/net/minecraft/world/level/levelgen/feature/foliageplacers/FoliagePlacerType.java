// Skeleton of the stand-in for Minecraft's class FoliagePlacerType, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

public class FoliagePlacerType<T> {
}
