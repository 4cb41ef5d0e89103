// Skeleton of the stand-in for Minecraft's class RandomSwimmingGoal, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.goal;

public class RandomSwimmingGoal {
}
