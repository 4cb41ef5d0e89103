// Skeleton of the stand-in for Minecraft's class TargetingConditions, to be filled from the mod's calls.
package net.minecraft.world.entity.ai.targeting;

public class TargetingConditions {
}
