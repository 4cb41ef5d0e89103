// Skeleton of the stand-in for Minecraft's class Level, to be filled from the mod's calls.
package net.minecraft.world.level;

public class Level {
    public static class ExplosionInteraction {
    }
}
