// Skeleton of the stand-in for Minecraft's class BlockTintSources, to be filled from the mod's calls.
package net.minecraft.client.color.block;

public class BlockTintSources {
}
