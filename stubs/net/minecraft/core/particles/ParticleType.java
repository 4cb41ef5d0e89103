// Skeleton of the stand-in for Minecraft's class ParticleType, to be filled from the mod's calls.
package net.minecraft.core.particles;

public class ParticleType<T> {
}
