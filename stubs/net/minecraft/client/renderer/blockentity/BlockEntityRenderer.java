// Skeleton of the stand-in for Minecraft's class BlockEntityRenderer, to be filled from the mod's calls.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<T, U> {
}
