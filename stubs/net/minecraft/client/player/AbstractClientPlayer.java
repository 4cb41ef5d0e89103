// Skeleton of the stand-in for Minecraft's class AbstractClientPlayer, to be filled from the mod's calls.
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
