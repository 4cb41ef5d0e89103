// Skeleton of the stand-in for Minecraft's class SpriteGetter, to be filled from the mod's calls.
package net.minecraft.client.resources.model.sprite;

public class SpriteGetter {
}
