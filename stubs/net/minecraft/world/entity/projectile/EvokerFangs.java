// Skeleton of the stand-in for Minecraft's class EvokerFangs, to be filled from the mod's calls.
package net.minecraft.world.entity.projectile;

public class EvokerFangs {
}
