// Skeleton of the stand-in for Minecraft's class ChestRenderState, to be filled from the mod's calls.
package net.minecraft.client.renderer.blockentity.state;

public class ChestRenderState {
}
