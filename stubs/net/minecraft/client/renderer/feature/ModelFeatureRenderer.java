// Skeleton of the stand-in for Minecraft's class ModelFeatureRenderer, to be filled from the mod's calls.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public static class CrumblingOverlay {
    }
}
