// Skeleton of the stand-in for Minecraft's class HeightProvider, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.heightproviders;

public class HeightProvider {
}
