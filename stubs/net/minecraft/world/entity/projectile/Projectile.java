// Skeleton of the stand-in for Minecraft's class Projectile, to be filled from the mod's calls.
package net.minecraft.world.entity.projectile;

public class Projectile {
}
