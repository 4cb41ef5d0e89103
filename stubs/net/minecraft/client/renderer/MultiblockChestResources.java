// Skeleton of the stand-in for Minecraft's class MultiblockChestResources, to be filled from the mod's calls.
package net.minecraft.client.renderer;

public class MultiblockChestResources<T> {
}
