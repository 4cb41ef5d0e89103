// Skeleton of the stand-in for Minecraft's class CameraRenderState, to be filled from the mod's calls.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
