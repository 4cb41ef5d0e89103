// Skeleton of the stand-in for Minecraft's class Climate, to be filled from the mod's calls.
package net.minecraft.world.level.biome;

public class Climate {
    public static class Parameter {
    }
    public static class Sampler {
    }
    public static class TargetPoint {
    }
}
