// Skeleton of the stand-in for Minecraft's class ProjectileDeflection, to be filled from the mod's calls.
package net.minecraft.world.entity.projectile;

public class ProjectileDeflection {
}
