// Skeleton of the stand-in for Minecraft's class FlatLevelSource, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen;

public class FlatLevelSource {
}
