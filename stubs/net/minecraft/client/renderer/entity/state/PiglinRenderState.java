// Skeleton of the stand-in for Minecraft's class PiglinRenderState, to be filled from the mod's calls.
package net.minecraft.client.renderer.entity.state;

public class PiglinRenderState {
}
