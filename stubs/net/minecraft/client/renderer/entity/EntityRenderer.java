// Skeleton of the stand-in for Minecraft's class EntityRenderer, to be filled from the mod's calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderer<T, U> {
}
