// Skeleton of the stand-in for Minecraft's class SoundEvents, to be filled from the mod's calls.
package net.minecraft.sounds;

public class SoundEvents {
}
