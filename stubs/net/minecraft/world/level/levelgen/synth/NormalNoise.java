// Skeleton of the stand-in for Minecraft's class NormalNoise, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.synth;

public class NormalNoise {
    public static class NoiseParameters {
    }
}
