// Skeleton of the stand-in for Minecraft's class BreezeWindLayer, to be filled from the mod's calls.
package net.minecraft.client.renderer.entity.layers;

public class BreezeWindLayer {
}
