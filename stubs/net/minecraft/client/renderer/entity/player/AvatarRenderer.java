// Skeleton of the stand-in for Minecraft's class AvatarRenderer, to be filled from the mod's calls.
package net.minecraft.client.renderer.entity.player;

public class AvatarRenderer<T> {
}
