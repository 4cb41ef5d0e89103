// Skeleton of the stand-in for Minecraft's class ParticleProvider, to be filled from the mod's calls.
package net.minecraft.client.particle;

public interface ParticleProvider<T> {
}
