// Skeleton of the stand-in for Minecraft's class NoDataSpecialModelRenderer, to be filled from the mod's calls.
package net.minecraft.client.renderer.special;

public interface NoDataSpecialModelRenderer {
    public interface Unbaked {
    }
}
