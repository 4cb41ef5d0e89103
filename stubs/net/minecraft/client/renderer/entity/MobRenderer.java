// Skeleton of the stand-in for Minecraft's class MobRenderer, to be filled from the mod's calls.
package net.minecraft.client.renderer.entity;

public class MobRenderer<T, U, V> {
}
