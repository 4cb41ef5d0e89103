// Skeleton of the stand-in for Minecraft's class ChunkAccess, to be filled from the mod's calls.
package net.minecraft.world.level.chunk;

public class ChunkAccess {
}
