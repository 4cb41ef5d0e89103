// Skeleton of the stand-in for Minecraft's class VillagerRenderState, to be filled from the mod's calls.
package net.minecraft.client.renderer.entity.state;

public class VillagerRenderState {
}
