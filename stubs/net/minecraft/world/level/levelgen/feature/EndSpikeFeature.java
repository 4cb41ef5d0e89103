// Skeleton of the stand-in for Minecraft's class EndSpikeFeature, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.feature;

public class EndSpikeFeature {
    public static class EndSpike {
    }
}
