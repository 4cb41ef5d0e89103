// Skeleton of the stand-in for Minecraft's class SingleQuadParticle, to be filled from the mod's calls.
package net.minecraft.client.particle;

public class SingleQuadParticle {
}
