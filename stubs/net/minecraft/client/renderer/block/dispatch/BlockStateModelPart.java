// Skeleton of the stand-in for Minecraft's class BlockStateModelPart, to be filled from the mod's calls.
package net.minecraft.client.renderer.block.dispatch;

public class BlockStateModelPart {
}
