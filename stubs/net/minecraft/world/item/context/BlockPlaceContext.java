// Skeleton of the stand-in for Minecraft's class BlockPlaceContext, to be filled from the mod's calls.
package net.minecraft.world.item.context;

public class BlockPlaceContext {
}
