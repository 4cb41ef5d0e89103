// Skeleton of the stand-in for Minecraft's class ParticleTypes, to be filled from the mod's calls.
package net.minecraft.core.particles;

public class ParticleTypes {
}
