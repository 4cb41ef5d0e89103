// Skeleton of the stand-in for Minecraft's class AtlasSprite, to be filled from the mod's calls.
package net.minecraft.network.chat.contents.objects;

public class AtlasSprite {
}
