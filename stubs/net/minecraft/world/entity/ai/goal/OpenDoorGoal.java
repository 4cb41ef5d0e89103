// Skeleton of the stand-in for Minecraft's class OpenDoorGoal, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.goal;

public class OpenDoorGoal {
}
