// Skeleton of the stand-in for Minecraft's class GoalUtils, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.util;

public class GoalUtils {
}
