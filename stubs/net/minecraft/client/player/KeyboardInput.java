// Skeleton of the stand-in for Minecraft's class KeyboardInput, to be filled from the mod's calls.
package net.minecraft.client.player;

public class KeyboardInput {
}
