// Skeleton of the stand-in for Minecraft's class DifficultyInstance, to be filled from the mod's calls.
package net.minecraft.world;

public class DifficultyInstance {
}
