// Skeleton of the stand-in for Minecraft's class ItemParticleOption, to be filled from the mod's calls.
package net.minecraft.core.particles;

public class ItemParticleOption {
}
