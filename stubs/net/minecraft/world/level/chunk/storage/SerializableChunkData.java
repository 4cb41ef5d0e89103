// Stand-in for Minecraft's record SerializableChunkData: a chunk's contents copied for saving.
package net.minecraft.world.level.chunk.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

public record SerializableChunkData(ChunkPos chunkPos, long inhabitedTime) {
    public static SerializableChunkData copyOf(ServerLevel level, ChunkAccess chunk) {
        return new SerializableChunkData(chunk.getPos(), 0L);
    }

    /** The chunk's position as a tag (the stand-in writes no block data). */
    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunkPos.x());
        tag.putInt("zPos", chunkPos.z());
        return tag;
    }
}
