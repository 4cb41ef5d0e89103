// Skeleton of the stand-in for Minecraft's class VillagerRenderer, to be filled from the mod's calls.
package net.minecraft.client.renderer.entity;

public class VillagerRenderer {
}
