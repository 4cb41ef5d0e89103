// Skeleton of the stand-in for Minecraft's class Arrow, to be filled from the mod's calls.
package net.minecraft.world.entity.projectile.arrow;

public class Arrow {
}
