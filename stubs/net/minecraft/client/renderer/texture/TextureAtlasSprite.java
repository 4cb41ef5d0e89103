// Skeleton of the stand-in for Minecraft's class TextureAtlasSprite, to be filled from the mod's calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
