package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.dimension.RaidDimensionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;

/**
 * Gets a raid window's footprint loaded or generated in the map's template
 * dimension, and hands the chunks that were freshly generated there over to
 * the raid level's own chunk storage. Chunks the template already held on
 * disk are left alone.
 */
public final class TemplateWarmup {

    /** Ticket radius around each footprint chunk in the template. */
    private static final int TICKET_RADIUS = 0;

    /** Most fresh chunks handed over to the raid per tick. */
    private static final int TRANSFER_PER_TICK = 32;

    /** How often, in raid game ticks, {@link #tick} renews the template tickets. */
    private static final int TICKET_RENEW_TICKS = 100;

    private TemplateWarmup() {}

    /**
     * One map's handover, in flight.
     *
     * @param pending The footprint chunks not yet dealt with; shrinks as
     *                {@link #tick} resolves them.
     * @param ticketed The whole footprint, ticketed in the template, renewed
     *                 every {@link #TICKET_RENEW_TICKS} and released by
     *                 {@link #finish}.
     * @param interested The whole footprint again, for {@link #noteFreshChunk}'s
     *                   lookup.
     * @param fresh The footprint chunks that were freshly generated in the
     *              template. The only ones handed over.
     */
    private record Job(
        ResourceKey<Level> templateKey,
        List<ChunkPos> pending,
        List<ChunkPos> ticketed,
        Set<ChunkPos> interested,
        Set<ChunkPos> fresh
    ) {}

    private static final Map<String, Job> JOBS = new HashMap<>();

    /** Whether {@code map} has a template dimension to warm. */
    public static boolean enabled(RaidMap map) {
        return CopyStamp.templateKeyFor(map.id()) != null;
    }

    public static boolean isActive(String mapId) {
        return JOBS.containsKey(mapId);
    }

    /**
     * Tickets {@code chunks} in the map's template so they load or generate
     * there, and starts a handover job for them.
     *
     * @return whether a template was found and a job started.
     */
    public static boolean begin(MinecraftServer server, RaidMap map, List<ChunkPos> chunks) {
        if (!enabled(map) || chunks.isEmpty()) return false;

        ResourceKey<Level> key = CopyStamp.templateKeyFor(map.id());
        ServerLevel template = server.getLevel(key);

        if (template == null && map.id().equals("deepdark")) {
            // Deepdark's template can be created on demand.
            template = RaidDimensionManager.getOrCreateTemplateLevel(server, map.id());
        }

        if (template == null) {
            ExfilCraft.LOGGER.info(
                "Template warmup: {} has no resident template dimension — the raid will generate its own footprint",
                map.id());
            return false;
        }

        // Each list is its own copy. pending shrinks as chunks resolve, while ticketed must stay
        // whole so finish can release every ticket. The job is registered before ticketing, so
        // noteFreshChunk can match any generation the tickets cause.
        JOBS.put(map.id(), new Job(key, new ArrayList<>(chunks), new ArrayList<>(chunks), new HashSet<>(chunks), new HashSet<>()));

        ticket(template, chunks);

        ExfilCraft.LOGGER.info(
            "Template warmup: generating {} footprint chunk(s) for {} in {} (they persist there, so a later window over this ground is a disk read)",
            chunks.size(), map.id(), key.identifier());

        return true;
    }

    /**
     * Renews the template tickets and hands fresh chunks that have loaded in
     * the template over to the raid.
     *
     * @return true once there is no job for the map, or it has finished —
     *         the caller stops asking.
     */
    public static boolean tick(MinecraftServer server, ServerLevel raid, RaidMap map) {
        Job job = JOBS.get(map.id());
        if (job == null) return true;

        ServerLevel template = server.getLevel(job.templateKey());
        if (template == null) {
            // The template level is gone: nowhere to take the chunks from.
            finish(server, map.id());
            return true;
        }

        // Tickets are renewed on the raid level's clock. If the interval is lengthened, the
        // template tickets may lapse before the footprint finishes loading.
        if (raid.getGameTime() % TICKET_RENEW_TICKS == 0) {
            ticket(template, job.ticketed());
        }

        int moved = 0;
        Iterator<ChunkPos> it = job.pending().iterator();
        while (it.hasNext()) {
            ChunkPos pos = it.next();

            LevelChunk chunk = template.getChunkSource().getChunkNow(pos.x(), pos.z());
            if (chunk == null) continue; // not arrived yet

            // This check comes before the per-tick cap, so chunks read from disk clear out of
            // pending however many fresh chunks are waiting.
            if (!job.fresh().contains(pos)) {
                // Loaded from the template's disk, not generated: nothing to hand over.
                it.remove();
                continue;
            }

            // This uses continue rather than break, so later disk-loaded chunks in pending still
            // resolve this tick.
            if (moved >= TRANSFER_PER_TICK) continue; // kept, tried next tick

            if (handOver(template, raid, chunk, pos)) moved++;
            // The chunk leaves pending even when handOver failed. A failed chunk is not retried.
            it.remove();
        }

        if (!job.pending().isEmpty()) return false;

        // For example, 40 ticketed and 12 fresh gives 12 handed and 28 loaded.
        int handed = job.fresh().size();
        int loaded = job.ticketed().size() - handed;

        finish(server, map.id());

        ExfilCraft.LOGGER.info(
            "Template warmup: handed {} freshly generated chunk(s) to raid/{} ({} already on the template's disk arrived with the region copy)",
            handed, map.id(), loaded);

        return true;
    }

    /**
     * Records that {@code pos} was freshly generated in {@code dimension}, for
     * every job whose footprint includes it. Called from
     * {@link TemplateWriteBack#onChunkLoad} for fresh chunks outside raid levels.
     */
    public static void noteFreshChunk(ResourceKey<Level> dimension, ChunkPos pos) {
        if (JOBS.isEmpty()) return;
        for (Job job : JOBS.values()) {
            if (job.templateKey().equals(dimension) && job.interested().contains(pos)) {
                // fresh is a set, so repeated notices for one position count once. Every job
                // warming the same template and position records it.
                job.fresh().add(pos);
            }
        }
    }

    /**
     * Writes one template chunk's data into the raid level's chunk storage.
     *
     * @return whether the write was issued.
     */
    private static boolean handOver(ServerLevel template, ServerLevel raid, LevelChunk chunk, ChunkPos pos) {
        try {
            CompoundTag tag = SerializableChunkData.copyOf(template, chunk).write();
            raid.getChunkSource().chunkMap.write(pos, tag);
            return true;
        } catch (Exception e) {
            ExfilCraft.LOGGER.warn("Template warmup: could not hand over {} — the raid will generate it", pos, e);
            return false;
        }
    }

    private static void ticket(ServerLevel template, List<ChunkPos> chunks) {
        for (ChunkPos pos : chunks) {
            template.getChunkSource().addTicketWithRadius(TicketType.PORTAL, pos, TICKET_RADIUS);
        }
    }

    private static void finish(MinecraftServer server, String mapId) {
        Job job = JOBS.remove(mapId);
        if (job == null) return;

        ServerLevel template = server.getLevel(job.templateKey());
        // With the template level gone, there are no tickets left to release.
        if (template == null) return;

        for (ChunkPos pos : job.ticketed()) {
            template.getChunkSource().removeTicketWithRadius(TicketType.PORTAL, pos, TICKET_RADIUS);
        }
    }

    /** Abandons the map's handover, if any, and releases its template tickets. */
    public static void cancel(MinecraftServer server, String mapId) {
        if (JOBS.containsKey(mapId)) {
            ExfilCraft.LOGGER.info("Template warmup: abandoning the in-flight handover for {}", mapId);
            finish(server, mapId);
        }
    }
}
