// Skeleton of the stand-in for Minecraft's class SimpleSoundInstance, to be filled from the mod's calls.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
