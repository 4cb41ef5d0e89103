// Skeleton of the stand-in for Minecraft's class FireworkExplosion, to be filled from the mod's calls.
package net.minecraft.world.item.component;

public class FireworkExplosion {
    public static class Shape {
    }
}
