// Skeleton of the stand-in for Minecraft's class LevelStem, to be filled from the mod's calls.
package net.minecraft.world.level.dimension;

public class LevelStem {
}
