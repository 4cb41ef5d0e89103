// Skeleton of the stand-in for Minecraft's class SculkShriekerBlock, to be filled from the mod's calls.
package net.minecraft.world.level.block;

public class SculkShriekerBlock {
}
