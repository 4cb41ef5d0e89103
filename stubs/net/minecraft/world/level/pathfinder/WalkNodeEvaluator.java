// Skeleton of the stand-in for Minecraft's class WalkNodeEvaluator, to be filled from the mod's calls.
package net.minecraft.world.level.pathfinder;

public class WalkNodeEvaluator {
}
