/*
 * Pregenerates every chunk in a square box centred on the world origin of a level chosen by map
 * id, keeping a bounded number of chunk loads in flight. start picks the level and box size, sets
 * the chunk bounds, and resets the shared static cursor and counters. tick must then be called
 * repeatedly. Each call retires pending chunks that have loaded, adds portal tickets for new
 * chunks until the window is full, and logs progress. Once the cursor is exhausted and nothing is
 * pending, tick logs a final line and calls stop. stop releases any leftover tickets, saves the
 * level and clears the running state. All state is static, and start refuses while a run is
 * active, so only one pregen runs at a time.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.RaidDimensionManager;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class BoxPregen {
    /**
     * Every ticket is added and removed with this same radius, so each removal matches the ticket
     * that was added.
     */
    private static final int TICKET_RADIUS = 1;
    /**
     * Three seconds: periodic progress lines are written at most this often.
     */
    private static final long LOG_INTERVAL_NANOS = 3_000_000_000L;

    private BoxPregen() {}

    private static volatile boolean running = false;
    private static ServerLevel level;

    /**
     * Inclusive chunk-coordinate bounds of the box; cx, cz is the next chunk to ticket.
     */
    private static int cxLo, cxHi, czLo, czHi;
    private static int cx, cz;
    private static int done;
    private static int total;
    private static boolean cursorDone;

    private static long startNanos;
    private static long lastLogNanos;
    private static int lastLogDone;

    /**
     * Packed coordinates of chunks that hold a ticket but were not yet seen loaded; its size is
     * the in-flight count, capped by the window.
     */
    private static final Set<Long> pending = new LinkedHashSet<>();

    private static volatile String currentMapId;

    public static boolean isRunning() { return running; }

    /**
     * False when idle, when mapId is null, or when a different map is running.
     */
    public static boolean pregenningTemplate(String mapId) {
        return running && mapId != null && mapId.equals(currentMapId);
    }

    public static boolean start(MinecraftServer server, String mapId) {
        if (running) return false;
        ServerLevel target;
        int box;
        switch (mapId) {
            case "overworld", "phoenix" -> { target = server.getLevel(Level.OVERWORLD); box = ExfilCraftConfig.RAID_OUTER_BOX_SIZE.get(); }
            case "nether" -> { target = server.getLevel(Level.NETHER); box = ExfilCraftConfig.RAID_OUTER_BOX_SIZE.get(); }
            case "deepdark" -> { target = RaidDimensionManager.getOrCreateTemplateLevel(server, mapId); box = ExfilCraftConfig.DEEP_DARK_OUTER_BOX_SIZE.get(); }
            default -> { target = null; box = 0; }
        }
        if (target == null) return false;

        // Example: box 512 gives half 256, cxLo = floorDiv(-256, 16) = -16 and cxHi = 16, so 33
        // chunks per axis and a total of 1089; floorDiv puts negative block coordinates in the
        // chunk that contains them.
        int half = box / 2;
        cxLo = Math.floorDiv(-half, 16);
        cxHi = Math.floorDiv( half, 16);
        czLo = Math.floorDiv(-half, 16);
        czHi = Math.floorDiv( half, 16);
        cx = cxLo;
        cz = czLo;
        done = 0;
        cursorDone = false;
        pending.clear();
        total = (cxHi - cxLo + 1) * (czHi - czLo + 1);
        level = target;

        currentMapId = mapId;
        running = true;
        startNanos = System.nanoTime();
        lastLogNanos = startNanos;
        lastLogDone = 0;
        ExfilCraft.LOGGER.info("BoxPregen: started for {} — {} chunks ({}..{} x {}..{}), window {}",
                mapId, total, cxLo, cxHi, czLo, czHi,
                ExfilCraftConfig.PREGEN_CHUNKS_PER_TICK.get());
        return true;
    }

    public static void stop() {
        if (!running) return;
        // Tickets are released before the save, so chunks still in flight are not kept loaded
        // afterwards.
        releaseAllTickets();
        flush();
        ExfilCraft.LOGGER.info("BoxPregen: stopped at {}/{} chunks", done, total);
        running = false;
        currentMapId = null;
        level = null;
    }

    public static void tick() {
        if (!running || level == null) return;
        ServerChunkCache scc = level.getChunkSource();
        // Clamped to at least 1 so a zero or negative setting still makes progress.
        int window = Math.max(1, ExfilCraftConfig.PREGEN_CHUNKS_PER_TICK.get());

        // First pass: a chunk counts as done once getChunkNow returns it, and its ticket is
        // dropped; removal goes through the iterator so the set can change mid-loop.
        Iterator<Long> it = pending.iterator();
        while (it.hasNext()) {
            long packed = it.next();
            int px = unpackX(packed);
            int pz = unpackZ(packed);
            if (scc.getChunkNow(px, pz) != null) {
                scc.removeTicketWithRadius(TicketType.PORTAL, new ChunkPos(px, pz), TICKET_RADIUS);
                it.remove();
                done++;
            }
        }

        // Second pass refills the window in cursor order and stops early once every chunk has been
        // ticketed.
        while (pending.size() < window && !cursorDone) {
            scc.addTicketWithRadius(TicketType.PORTAL, new ChunkPos(cx, cz), TICKET_RADIUS);
            pending.add(pack(cx, cz));
            advanceCursor();
        }

        if (System.nanoTime() - lastLogNanos >= LOG_INTERVAL_NANOS) logProgress();

        // Finishes only when the cursor is exhausted and every in-flight chunk has loaded.
        if (cursorDone && pending.isEmpty()) {
            logProgress();
            stop();
        }
    }

    /**
     * Walks z fastest: with bounds -1..1 the order is (-1,-1), (-1,0), (-1,1), (0,-1)…, and
     * cursorDone turns true when cx passes cxHi.
     */
    private static void advanceCursor() {
        cz++;
        if (cz > czHi) { cz = czLo; cx++; }
        if (cx > cxHi) cursorDone = true;
    }

    private static void releaseAllTickets() {
        if (level == null) return;
        ServerChunkCache scc = level.getChunkSource();
        for (long packed : pending) {
            scc.removeTicketWithRadius(TicketType.PORTAL,
                    new ChunkPos(unpackX(packed), unpackZ(packed)), TICKET_RADIUS);
        }
        pending.clear();
    }

    private static void flush() {
        if (level != null) level.save(null, true, false);
    }

    private static void logProgress() {
        long now = System.nanoTime();
        // The rate covers only the interval since the last log line, with elapsed time floored at
        // 1e-6 s to avoid dividing by zero. Example: 600 chunks in 3 s is 200/s, so 12000
        // remaining gives an ETA of 60 s, shown as "1:00"; with no progress in the interval the
        // ETA is "?".
        double recentSec = Math.max(1e-6, (now - lastLogNanos) / 1e9);
        double recentRate = (done - lastLogDone) / recentSec;
        int remaining = Math.max(0, total - done);
        String eta = recentRate > 0 ? formatEta((long) (remaining / recentRate)) : "?";
        double pct = total > 0 ? (100.0 * done / total) : 0;
        ExfilCraft.LOGGER.info(String.format("BoxPregen: %d/%d chunks (%.1f%%) — %.0f chunks/s, ETA %s (%d in flight)",
                done, total, pct, recentRate, eta, pending.size()));
        lastLogNanos = now;
        lastLogDone = done;
    }

    /**
     * Example: 3725 s gives h=1, m=2, s=5, shown as "1:02:05"; under an hour the format is "m:ss".
     */
    private static String formatEta(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
    }

    /**
     * x goes in the high 32 bits and z is masked into the low 32 so a negative z cannot sign-fill
     * over x: (-1, 2) packs to 0xFFFFFFFF00000002. The arithmetic shift and the int cast restore
     * both signs.
     */
    private static long pack(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }
    private static int unpackX(long p) { return (int) (p >> 32); }
    private static int unpackZ(long p) { return (int) p; }
}
