// Skeleton of the stand-in for Minecraft's class BakedQuad, to be filled from the mod's calls.
package net.minecraft.client.resources.model.geometry;

public class BakedQuad {
    public static class MaterialInfo {
    }
}
