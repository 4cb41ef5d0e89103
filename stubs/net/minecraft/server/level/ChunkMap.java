// Stand-in for Minecraft's class ChunkMap: a level's chunk storage (stored chunk data kept in memory here).
package net.minecraft.server.level;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StreamTagVisitor;
import net.minecraft.nbt.TagType;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;
    private final Map<ChunkPos, CompoundTag> stored = new ConcurrentHashMap<>();

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    // The scan access (this map itself): scanChunk visits a chunk's stored root, if any.
    public ChunkMap chunkScanner() {
        return this;
    }

    public CompletableFuture<Void> scanChunk(ChunkPos pos, StreamTagVisitor visitor) {
        CompoundTag tag = stored.get(pos);
        if (tag != null) visitor.visitRootEntry(TagType.byId(tag.getId()));
        return CompletableFuture.completedFuture(null);
    }

    public CompletableFuture<?> write(ChunkPos pos, Supplier<CompoundTag> data) {
        stored.put(pos, data.get());
        return CompletableFuture.completedFuture(null);
    }

    public CompletableFuture<?> write(ChunkPos pos, CompoundTag data) {
        stored.put(pos, data);
        return CompletableFuture.completedFuture(null);
    }

    public CompletableFuture<java.util.Optional<CompoundTag>> read(ChunkPos pos) {
        return CompletableFuture.completedFuture(java.util.Optional.ofNullable(stored.get(pos)));
    }

    public ServerLevel level() {
        return level;
    }
}
