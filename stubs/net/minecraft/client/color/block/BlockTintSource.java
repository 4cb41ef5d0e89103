// Skeleton of the stand-in for Minecraft's class BlockTintSource, to be filled from the mod's calls.
package net.minecraft.client.color.block;

public class BlockTintSource {
}
