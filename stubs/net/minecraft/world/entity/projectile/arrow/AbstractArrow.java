// Skeleton of the stand-in for Minecraft's class AbstractArrow, to be filled from the mod's calls.
package net.minecraft.world.entity.projectile.arrow;

public class AbstractArrow {
    public static class Pickup {
    }
}
