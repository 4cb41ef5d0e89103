// Skeleton of the stand-in for Minecraft's class SerializableChunkData, to be filled from the mod's calls.
package net.minecraft.world.level.chunk.storage;

public class SerializableChunkData {
}
