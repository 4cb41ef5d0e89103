// Skeleton of the stand-in for Minecraft's class LocalPlayer, to be filled from the mod's calls.
package net.minecraft.client.player;

public class LocalPlayer {
}
