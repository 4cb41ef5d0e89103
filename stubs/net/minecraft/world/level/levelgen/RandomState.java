// Skeleton of the stand-in for Minecraft's class RandomState, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen;

public class RandomState {
}
