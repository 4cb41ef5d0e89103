// Skeleton of the stand-in for Minecraft's class ChunkStatus, to be filled from the mod's calls.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
}
