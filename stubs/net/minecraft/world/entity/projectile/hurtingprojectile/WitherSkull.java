// Skeleton of the stand-in for Minecraft's class WitherSkull, to be filled from the mod's calls.
package net.minecraft.world.entity.projectile.hurtingprojectile;

public class WitherSkull {
}
