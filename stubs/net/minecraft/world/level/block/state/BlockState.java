// Skeleton of the stand-in for Minecraft's class BlockState, to be filled from the mod's calls.
package net.minecraft.world.level.block.state;

public class BlockState {
}
