// Skeleton of the stand-in for Minecraft's class SlimeOuterLayer, to be filled from the mod's calls.
package net.minecraft.client.renderer.entity.layers;

public class SlimeOuterLayer {
}
