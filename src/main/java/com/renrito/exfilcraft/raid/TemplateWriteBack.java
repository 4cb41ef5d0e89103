package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.dimension.RaidDimensionManager;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StreamTagVisitor;
import net.minecraft.nbt.TagType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Util;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Writes freshly generated raid chunks back into their map's template
 * dimension, so later windows over the same ground can read them from disk
 * instead of generating them again.
 *
 * <p>The snapshot is taken on the main thread when the chunk loads; encoding
 * and writing happen off it. Chunks the template already holds, loaded or on
 * disk, are left untouched. Fresh chunks outside raid levels are reported to
 * {@link TemplateWarmup}.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class TemplateWriteBack {

    private TemplateWriteBack() {}

    /**
     * A snapshot whose template level was not loaded when its chunk generated.
     * Bounded by {@link #MAX_PARKED}.
     */
    private record Parked(ResourceKey<Level> templateKey, ChunkPos pos, SerializableChunkData data) {}

    private static final ArrayDeque<Parked> PARKED = new ArrayDeque<>();

    /** Cap on parked snapshots; chunks arriving beyond it are not cached. */
    private static final int MAX_PARKED = 4096;

    /** How many parked snapshots {@link #tick} submits per tick. */
    private static final int SUBMITS_PER_TICK = 64;

    /** Chunks lost to a full {@link #PARKED}, for throttled diagnosis. */
    private static long dropped;

    // ---- Per-template counters for the progress log ----

    /** How often {@link #tick} emits a progress line, in real time. */
    private static final long LOG_INTERVAL_NANOS = 5_000_000_000L;

    /**
     * Concurrent maps because note is also called from the async write chain.
     */
    private static final ConcurrentHashMap<ResourceKey<Level>, Integer> CACHED_SINCE_LOG = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<ResourceKey<Level>, Integer> CACHED_TOTAL      = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<ResourceKey<Level>, Integer> SKIPPED_SINCE_LOG = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<ResourceKey<Level>, Integer> SKIPPED_TOTAL     = new ConcurrentHashMap<>();

    /** When the last progress line was emitted. */
    private static volatile long lastLogNanos;

    /**
     * Write-backs that have been submitted but not yet finished, per template,
     * so {@link #settle} can wait for them.
     */
    private static final ConcurrentHashMap<ResourceKey<Level>, Set<CompletableFuture<Void>>> IN_FLIGHT =
        new ConcurrentHashMap<>();

    /** Main-thread time spent taking snapshots since the last progress line. */
    private static long SNAPSHOT_NANOS;

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!event.isNewChunk()) return;
        if (!(event.getLevel() instanceof ServerLevel raid)) return;

        ResourceKey<Level> dim = raid.dimension();

        // This covers every level that is not a raid level, the overworld included. noteFreshChunk
        // ignores dimensions that no job is warming.
        if (!ModDimensions.isRaidLevel(dim)) {
            // A fresh chunk in a template may belong to a warmup footprint.
            TemplateWarmup.noteFreshChunk(dim, ((LevelChunk) event.getChunk()).getPos());
            return;
        }

        // This expects the path to start with "raid/". For example, "raid/deepdark" gives the map
        // id "deepdark".
        String mapId = dim.identifier().getPath().substring("raid/".length());

        // Garrisons run for every fresh raid chunk, whether or not the map has a template.
        EndCityGarrisons.onFreshChunk(raid, mapId, event.getChunk());

        ResourceKey<Level> templateKey = CopyStamp.templateKeyFor(mapId);
        if (templateKey == null) return;

        ChunkPos pos = event.getChunk().getPos();

        ServerLevel template = raid.getServer().getLevel(templateKey);
        if (template != null && template.getChunkSource().getChunkNow(pos.x(), pos.z()) != null) {
            // Already loaded in the template. Nothing new to cache.
            note(SKIPPED_SINCE_LOG, SKIPPED_TOTAL, templateKey);
            return;
        }

        // The snapshot is copied here, on the main thread, while the chunk is in its just-loaded
        // state. Only the encoding is deferred. The time taken feeds the progress line.
        long t0 = System.nanoTime();
        SerializableChunkData data = SerializableChunkData.copyOf(raid, event.getChunk());
        SNAPSHOT_NANOS += System.nanoTime() - t0;

        if (template != null) {
            submit(template, templateKey, pos, data);
            return;
        }

        // Template level not loaded yet: park the snapshot until tick() or
        // flushFor() can resolve it.
        if (PARKED.size() >= MAX_PARKED) {
            // Logs on the 1st, 501st, 1001st, … dropped chunk.
            if (++dropped % 500 == 1) {
                ExfilCraft.LOGGER.warn(
                    "TemplateWriteBack: parked queue full — dropped {} chunk(s) so far (they simply regenerate in a later window)",
                    dropped);
            }
            return;
        }
        PARKED.add(new Parked(templateKey, pos, data));
    }

    /**
     * Writes a snapshot into the template's storage asynchronously, unless the
     * template already has the chunk loaded or stored on disk.
     */
    private static void submit(ServerLevel template, ResourceKey<Level> templateKey, ChunkPos pos, SerializableChunkData data) {
        // A parked snapshot can be submitted many ticks later, so the template is checked again
        // here.
        if (template.getChunkSource().getChunkNow(pos.x(), pos.z()) != null) {
            // Loaded into the template meanwhile — nothing to cache.
            note(SKIPPED_SINCE_LOG, SKIPPED_TOTAL, templateKey);
            return;
        }

        ChunkMap chunkMap = template.getChunkSource().chunkMap;
        ChunkPresenceProbe probe = new ChunkPresenceProbe();

        // The scan reads the template's stored data for pos without loading the chunk. The probe
        // halts at the first root entry, so any stored data counts as present and the rest is
        // never read.
        CompletableFuture<Void> chain = chunkMap.chunkScanner()
            .scanChunk(pos, probe)
            .thenCompose(ignored -> {
                if (probe.present) {
                    note(SKIPPED_SINCE_LOG, SKIPPED_TOTAL, templateKey);
                    return CompletableFuture.completedFuture(null);
                }
                // Encode off the main thread.
                CompletableFuture<CompoundTag> encoded =
                    CompletableFuture.supplyAsync(data::write, Util.backgroundExecutor());
                // Counted when the write is issued, not when it lands.
                note(CACHED_SINCE_LOG, CACHED_TOTAL, templateKey);
                // The write gets a supplier that waits on the background encoding, so the main
                // thread never encodes.
                return chunkMap.write(pos, (Supplier<CompoundTag>) encoded::join);
            })
            .handle((ignored, t) -> {
                if (t != null) {
                    ExfilCraft.LOGGER.warn("TemplateWriteBack: could not cache {} into {}", pos, templateKey.identifier(), t);
                }
                return null;
            });

        // The chain is added to the set before thenRun is attached. If the chain has already
        // completed, thenRun removes it at once, so a finished chain never lingers in the set. The
        // set is a concurrent one because removal runs on whichever thread completes the chain.
        Set<CompletableFuture<Void>> inFlight =
            IN_FLIGHT.computeIfAbsent(templateKey, k -> ConcurrentHashMap.newKeySet());
        inFlight.add(chain);
        chain.thenRun(() -> inFlight.remove(chain));
    }

    private static void note(
        ConcurrentHashMap<ResourceKey<Level>, Integer> sinceLog,
        ConcurrentHashMap<ResourceKey<Level>, Integer> total,
        ResourceKey<Level> templateKey
    ) {
        sinceLog.merge(templateKey, 1, Integer::sum);
        total.merge(templateKey, 1, Integer::sum);
    }

    /**
     * Answers whether the template has stored data for a chunk: reaching the
     * root entry means it does, and the scan halts there.
     */
    private static final class ChunkPresenceProbe implements StreamTagVisitor {
        /**
         * Volatile because the scan sets it on another thread and thenCompose reads it.
         */
        private volatile boolean present;

        @Override public ValueResult visitRootEntry(TagType<?> type) { present = true; return ValueResult.HALT; }

        @Override public ValueResult visitEnd() { return ValueResult.HALT; }
        @Override public ValueResult visit(String value) { return ValueResult.HALT; }
        @Override public ValueResult visit(byte value) { return ValueResult.HALT; }
        @Override public ValueResult visit(short value) { return ValueResult.HALT; }
        @Override public ValueResult visit(int value) { return ValueResult.HALT; }
        @Override public ValueResult visit(long value) { return ValueResult.HALT; }
        @Override public ValueResult visit(float value) { return ValueResult.HALT; }
        @Override public ValueResult visit(double value) { return ValueResult.HALT; }
        @Override public ValueResult visit(byte[] value) { return ValueResult.HALT; }
        @Override public ValueResult visit(int[] value) { return ValueResult.HALT; }
        @Override public ValueResult visit(long[] value) { return ValueResult.HALT; }
        @Override public ValueResult visitList(TagType<?> elementType, int size) { return ValueResult.HALT; }
        @Override public EntryResult visitEntry(TagType<?> type) { return EntryResult.HALT; }
        @Override public EntryResult visitEntry(TagType<?> type, String id) { return EntryResult.HALT; }
        @Override public EntryResult visitElement(TagType<?> type, int index) { return EntryResult.HALT; }
        @Override public ValueResult visitContainerEnd() { return ValueResult.HALT; }
    }

    /**
     * Submits parked snapshots whose templates can now be resolved, up to
     * {@link #SUBMITS_PER_TICK} per tick, and emits a throttled progress line.
     */
    public static void tick(MinecraftServer server) {
        // Parked snapshots are taken oldest first.
        for (int i = 0; i < SUBMITS_PER_TICK && !PARKED.isEmpty(); i++) {
            Parked p = PARKED.peek();
            ServerLevel template = resolveTemplate(server, p.templateKey());
            if (template == null) return; // still not resolvable — leave the rest parked
            PARKED.poll();
            submit(template, p.templateKey(), p.pos(), p.data());
        }
        // A line is emitted only when something was cached since the last one. Periods with only
        // skipped chunks wait for the next cache.
        if (!CACHED_SINCE_LOG.isEmpty() && System.nanoTime() - lastLogNanos >= LOG_INTERVAL_NANOS) {
            logProgress();
        }
    }

    /**
     * Resolves a template level. Only deepdark's template is created here when
     * it is missing.
     */
    private static ServerLevel resolveTemplate(MinecraftServer server, ResourceKey<Level> templateKey) {
        ServerLevel template = server.getLevel(templateKey);
        // Other maps' templates stay unresolved until something else loads them.
        if (template == null && templateKey.equals(ModDimensions.templateLevelKey("deepdark"))) {
            template = RaidDimensionManager.getOrCreateTemplateLevel(server, "deepdark");
        }
        return template;
    }

    /**
     * Submits every parked snapshot destined for {@code templateKey} and waits
     * for all of that template's write-backs to finish, ahead of the region copy.
     */
    public static void flushFor(MinecraftServer server, ResourceKey<Level> templateKey) {
        int flushed = 0;
        Iterator<Parked> it = PARKED.iterator();
        while (it.hasNext()) {
            Parked p = it.next();
            if (!p.templateKey().equals(templateKey)) continue;
            // Each matching entry leaves the queue even when its template cannot be resolved.
            it.remove();

            ServerLevel template = resolveTemplate(server, templateKey);
            if (template == null) continue; // nothing to write into; drop it
            submit(template, templateKey, p.pos(), p.data());
            flushed++;
        }
        if (flushed > 0) {
            ExfilCraft.LOGGER.info(
                "TemplateWriteBack: flushed {} parked chunk(s) into {} ahead of the region copy",
                flushed,  templateKey.identifier());
        }

        // Flushed snapshots above are IN_FLIGHT too, so this covers them.
        settle(templateKey);
    }

    /**
     * Blocks until {@code templateKey}'s in-flight write-backs have finished,
     * logging how long that took when there were any.
     */
    private static void settle(ResourceKey<Level> templateKey) {
        Set<CompletableFuture<Void>> inFlight = IN_FLIGHT.get(templateKey);
        if (inFlight == null || inFlight.isEmpty()) return;

        // This takes a snapshot of the set before waiting. Write-backs submitted after this point
        // are not waited on. The join blocks the calling thread until every listed chain is done.
        CompletableFuture<?>[] pending = inFlight.toArray(CompletableFuture[]::new);
        long t0 = System.nanoTime();
        CompletableFuture.allOf(pending).join();

        ExfilCraft.LOGGER.info(
            "TemplateWriteBack: settled {} in-flight write-back(s) into {} in {}ms",
            pending.length, templateKey.identifier(), (System.nanoTime() - t0) / 1_000_000);
    }

    private static void logProgress() {
        // A single total across all templates, so every template's line repeats the same figure.
        // For example, 3_400_000 ns gives 3 ms.
        long ms = SNAPSHOT_NANOS / 1_000_000;

        Set<ResourceKey<Level>> keys = new HashSet<>(CACHED_SINCE_LOG.keySet());
        keys.addAll(SKIPPED_SINCE_LOG.keySet());
        for (ResourceKey<Level> key : keys) {
            ExfilCraft.LOGGER.info(
                "TemplateWriteBack: cached {} raid-generated chunk(s) into {} ({} since boot; {}ms of main thread in snapshots); left {} existing chunk(s) untouched ({} since boot)",
                CACHED_SINCE_LOG.getOrDefault(key, 0),
                key.identifier(),
                CACHED_TOTAL.getOrDefault(key, 0),
                ms,
                SKIPPED_SINCE_LOG.getOrDefault(key, 0),
                SKIPPED_TOTAL.getOrDefault(key, 0));
        }

        // Only the since-log counts reset here. The totals run until the server stops.
        CACHED_SINCE_LOG.clear();
        SKIPPED_SINCE_LOG.clear();
        SNAPSHOT_NANOS = 0;
        lastLogNanos = System.nanoTime();
    }

    /** Drops the backlog and counters so nothing carries across servers. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PARKED.clear();
        CACHED_SINCE_LOG.clear(); CACHED_TOTAL.clear();
        SKIPPED_SINCE_LOG.clear(); SKIPPED_TOTAL.clear();
        IN_FLIGHT.clear();
        SNAPSHOT_NANOS = 0;
        dropped = 0;
    }
}
