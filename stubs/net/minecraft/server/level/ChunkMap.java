// Skeleton of the stand-in for Minecraft's class ChunkMap, to be filled from the mod's calls.
package net.minecraft.server.level;

public class ChunkMap {
}
