// Skeleton of the stand-in for Minecraft's class ColorParticleOption, to be filled from the mod's calls.
package net.minecraft.core.particles;

public class ColorParticleOption {
}
