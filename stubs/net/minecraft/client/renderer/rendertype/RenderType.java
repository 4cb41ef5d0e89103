// Skeleton of the stand-in for Minecraft's class RenderType, to be filled from the mod's calls.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
}
