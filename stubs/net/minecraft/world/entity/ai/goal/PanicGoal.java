// Skeleton of the stand-in for Minecraft's class PanicGoal, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.goal;

public class PanicGoal {
}
