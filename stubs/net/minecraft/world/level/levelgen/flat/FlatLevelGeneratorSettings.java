// Skeleton of the stand-in for Minecraft's class FlatLevelGeneratorSettings, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.flat;

public class FlatLevelGeneratorSettings {
}
