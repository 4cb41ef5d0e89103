// Stand-in for Minecraft's class ChunkMap: a level's chunk storage (stored chunk data kept in memory here).
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StreamTagVisitor;
import net.minecraft.nbt.TagType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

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

    // The entities each player of the level tracks: those within the server's view distance, in chunks.
    private final Map<ServerPlayer, Set<Entity>> tracked = new LinkedHashMap<>();

    /**
     * One tick of entity tracking: an entity coming within a player's tracking range posts
     * PlayerEvent.StartTracking for that player; one leaving it, or gone, or the player gone from the level,
     * StopTracking.
     */
    public void tick() {
        int range = level.getServer() == null ? 10 : level.getServer().getPlayerList().getViewDistance();
        List<ServerPlayer> present = List.copyOf(level.players());
        for (ServerPlayer player : List.copyOf(tracked.keySet())) {
            if (!present.contains(player)) update(player, tracked.remove(player), Set.of());
        }
        for (ServerPlayer player : present) {
            Set<Entity> now = new LinkedHashSet<>();
            for (Entity e : level.getAllEntities()) {
                if (e != player && !e.isRemoved() && Math.abs(e.chunkPosition().x() - player.chunkPosition().x()) <= range
                        && Math.abs(e.chunkPosition().z() - player.chunkPosition().z()) <= range) {
                    now.add(e);
                }
            }
            update(player, tracked.getOrDefault(player, Set.of()), now);
            tracked.put(player, now);
        }
    }

    /** The players tracking the entity (as of the last tick). */
    public List<ServerPlayer> playersTracking(Entity entity) {
        return tracked.entrySet().stream().filter(e -> e.getValue().contains(entity)).map(Map.Entry::getKey).toList();
    }

    private static void update(ServerPlayer player, Set<Entity> was, Set<Entity> now) {
        for (Entity e : was) {
            if (!now.contains(e)) NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, e));
        }
        for (Entity e : now) {
            if (!was.contains(e)) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, e));
        }
    }
}
