// Skeleton of the stand-in for Minecraft's class ItemModelResolver, to be filled from the mod's calls.
package net.minecraft.client.renderer.item;

public class ItemModelResolver {
}
