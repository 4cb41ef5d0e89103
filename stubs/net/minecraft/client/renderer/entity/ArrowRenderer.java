// Skeleton of the stand-in for Minecraft's class ArrowRenderer, to be filled from the mod's calls.
package net.minecraft.client.renderer.entity;

public class ArrowRenderer<T, U> {
}
