// Skeleton of the stand-in for Minecraft's class ChunkGeneratorStructureState, to be filled from the mod's calls.
package net.minecraft.world.level.chunk;

public class ChunkGeneratorStructureState {
}
