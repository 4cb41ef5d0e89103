// Skeleton of the stand-in for Minecraft's class SpriteSet, to be filled from the mod's calls.
package net.minecraft.client.particle;

public class SpriteSet {
}
