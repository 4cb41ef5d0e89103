// Skeleton of the stand-in for Minecraft's class BrushableBlockRenderer, to be filled from the mod's calls.
package net.minecraft.client.renderer.blockentity;

public class BrushableBlockRenderer {
}
