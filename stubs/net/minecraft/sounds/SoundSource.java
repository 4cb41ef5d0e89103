// Skeleton of the stand-in for Minecraft's class SoundSource, to be filled from the mod's calls.
package net.minecraft.sounds;

public class SoundSource {
}
