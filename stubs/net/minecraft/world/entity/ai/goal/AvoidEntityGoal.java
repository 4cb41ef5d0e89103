// Skeleton of the stand-in for Minecraft's class AvoidEntityGoal, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.goal;

public class AvoidEntityGoal<T> {
}
