// Skeleton of the stand-in for Minecraft's class LightmapRenderState, to be filled from the mod's calls.
package net.minecraft.client.renderer.state;

public class LightmapRenderState {
}
