// Skeleton of the stand-in for Minecraft's class AbstractCubeMobRenderer, to be filled from the mod's calls.
package net.minecraft.client.renderer.entity;

public class AbstractCubeMobRenderer<T, U, V> {
}
