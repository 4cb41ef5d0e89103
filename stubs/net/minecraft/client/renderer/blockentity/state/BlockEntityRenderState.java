// Skeleton of the stand-in for Minecraft's class BlockEntityRenderState, to be filled from the mod's calls.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
}
