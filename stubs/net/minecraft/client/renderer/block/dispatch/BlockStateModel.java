// Skeleton of the stand-in for Minecraft's class BlockStateModel, to be filled from the mod's calls.
package net.minecraft.client.renderer.block.dispatch;

public class BlockStateModel {
}
