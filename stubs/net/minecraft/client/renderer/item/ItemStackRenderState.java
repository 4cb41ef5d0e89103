// Skeleton of the stand-in for Minecraft's class ItemStackRenderState, to be filled from the mod's calls.
package net.minecraft.client.renderer.item;

public class ItemStackRenderState {
    public static class FoilType {
    }
}
