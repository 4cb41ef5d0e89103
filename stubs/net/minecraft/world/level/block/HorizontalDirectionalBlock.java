// Skeleton of the stand-in for Minecraft's class HorizontalDirectionalBlock, to be filled from the mod's calls.
package net.minecraft.world.level.block;

public class HorizontalDirectionalBlock {
}
