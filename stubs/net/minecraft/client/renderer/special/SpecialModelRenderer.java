// Skeleton of the stand-in for Minecraft's class SpecialModelRenderer, to be filled from the mod's calls.
package net.minecraft.client.renderer.special;

public interface SpecialModelRenderer<T> {
    public static class BakingContext {
    }
    public interface Unbaked<T> {
    }
}
