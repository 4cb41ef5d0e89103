// Skeleton of the stand-in for Minecraft's class DragonFireball, to be filled from the mod's calls.
package net.minecraft.world.entity.projectile.hurtingprojectile;

public class DragonFireball {
}
