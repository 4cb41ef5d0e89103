// Skeleton of the stand-in for Minecraft's class BannerRenderer, to be filled from the mod's calls.
package net.minecraft.client.renderer.blockentity;

public class BannerRenderer {
}
