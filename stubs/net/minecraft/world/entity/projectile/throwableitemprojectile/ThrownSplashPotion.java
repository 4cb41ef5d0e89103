// Skeleton of the stand-in for Minecraft's class ThrownSplashPotion, to be filled from the mod's calls.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

public class ThrownSplashPotion {
}
