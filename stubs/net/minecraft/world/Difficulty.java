// Skeleton of the stand-in for Minecraft's class Difficulty, to be filled from the mod's calls.
package net.minecraft.world;

public class Difficulty {
}
