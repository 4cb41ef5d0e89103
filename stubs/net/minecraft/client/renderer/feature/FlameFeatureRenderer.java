// Skeleton of the stand-in for Minecraft's class FlameFeatureRenderer, to be filled from the mod's calls.
package net.minecraft.client.renderer.feature;

public class FlameFeatureRenderer {
    public static class Submit {
    }
}
