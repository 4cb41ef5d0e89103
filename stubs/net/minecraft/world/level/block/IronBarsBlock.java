// Skeleton of the stand-in for Minecraft's class IronBarsBlock, to be filled from the mod's calls.
package net.minecraft.world.level.block;

public class IronBarsBlock {
}
