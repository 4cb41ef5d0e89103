// Skeleton of the stand-in for Minecraft's class ChunkGenerator, to be filled from the mod's calls.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
