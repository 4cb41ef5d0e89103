// Skeleton of the stand-in for Minecraft's class WorldBorderRenderState, to be filled from the mod's calls.
package net.minecraft.client.renderer.state.level;

public class WorldBorderRenderState {
}
