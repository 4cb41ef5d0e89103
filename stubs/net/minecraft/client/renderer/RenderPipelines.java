// Skeleton of the stand-in for Minecraft's class RenderPipelines, to be filled from the mod's calls.
package net.minecraft.client.renderer;

public class RenderPipelines {
}
