// Skeleton of the stand-in for Minecraft's class BlockAndTintGetter, to be filled from the mod's calls.
package net.minecraft.client.renderer.block;

public class BlockAndTintGetter {
}
