// Skeleton of the stand-in for Minecraft's class ProjectileUtil, to be filled from the mod's calls.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
