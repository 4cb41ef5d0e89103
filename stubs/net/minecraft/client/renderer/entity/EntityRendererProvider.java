// Skeleton of the stand-in for Minecraft's class EntityRendererProvider, to be filled from the mod's calls.
package net.minecraft.client.renderer.entity;

public class EntityRendererProvider {
    public static class Context {
    }
}
