// Skeleton of the stand-in for Minecraft's class DynamicTexture, to be filled from the mod's calls.
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
}
