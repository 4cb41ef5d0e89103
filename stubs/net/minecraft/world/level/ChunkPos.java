// Skeleton of the stand-in for Minecraft's class ChunkPos, to be filled from the mod's calls.
package net.minecraft.world.level;

public class ChunkPos {
}
