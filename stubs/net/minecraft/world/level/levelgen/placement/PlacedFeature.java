// Skeleton of the stand-in for Minecraft's class PlacedFeature, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.placement;

public class PlacedFeature {
}
