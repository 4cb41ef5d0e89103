/*
 * Runs deferred Runnables on the server tick, one queue per dimension, within a per-tick time
 * budget taken from config. Tasks run in submission order. A task with a position waits until the
 * chunks around its target are loaded. While it waits it adds portal tickets to get those chunks
 * loaded, and once a deadline passes it runs anyway. A waiting strict task (submitAt) holds back
 * every task behind it. A waiting demand task (submitDemandAt) lets later tasks run first. tick
 * must be called every server tick, and tasks whose level object is no longer the live one for
 * their dimension are discarded unrun.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class DeferredWork {

    private DeferredWork() {}

    /**
     * cx/cz are chunk coordinates (block >> 4). A radius of -1 marks a task without a position,
     * which is always ready.
     */
    private static final class Task {
        final ServerLevel level;
        final Runnable run;

        final int cx;
        final int cz;

        final int radius;

        /**
         * Stays -1 until ready first finds a missing chunk. From then on it is the tick after
         * which the task runs whether or not its chunks have loaded.
         */
        long deadlineTick = -1L;

        /**
         * Tick of the last ticket added for this task, used to throttle ticket refreshes.
         */
        long ticketedAt = Long.MIN_VALUE;

        /**
         * Strict tasks keep their order: takeRunnable stops at the first strict task that is not
         * ready. Non-strict tasks can be skipped by later ready tasks.
         */
        final boolean strict;

        Task(ServerLevel level, Runnable run, int cx, int cz, int radius) {
            this(level, run, cx, cz, radius, true);
        }

        Task(
                ServerLevel level,
                Runnable run,
                int cx,
                int cz,
                int radius,
                boolean strict) {
            this.level = level;
            this.run = run;
            this.cx = cx;
            this.cz = cz;
            this.radius = radius;
            this.strict = strict;
        }
    }

    /**
     * A plain LinkedHashMap with no locking, so tick visits dimensions in the order their queues
     * were first created.
     */
    private static final Map<ResourceKey<Level>, Deque<Task>> QUEUES = new LinkedHashMap<>();

    public static void submit(ServerLevel level, Runnable task) {
        QUEUES
                .computeIfAbsent(level.dimension(), k -> new ArrayDeque<>())
                .add(new Task(level, task, 0, 0, -1));
    }

    public static void submitAt(
            ServerLevel level, int blockX, int blockZ, Runnable task) {
        submitAt(level, blockX, blockZ, 1, task);
    }

    public static void submitAt(
            ServerLevel level, int blockX, int blockZ, int radiusChunks, Runnable task) {
        QUEUES
                .computeIfAbsent(level.dimension(), k -> new ArrayDeque<>())
                .add(new Task(level, task, blockX >> 4, blockZ >> 4, radiusChunks));
    }

    public static void submitDemandAt(
            ServerLevel level, int blockX, int blockZ, Runnable task) {
        submitDemandAt(level, blockX, blockZ, 1, task);
    }

    public static void submitDemandAt(
            ServerLevel level, int blockX, int blockZ, int radiusChunks, Runnable task) {
        QUEUES
                .computeIfAbsent(level.dimension(), k -> new ArrayDeque<>())
                .add(new Task(level, task, blockX >> 4, blockZ >> 4, radiusChunks, false));
    }

    private static final int GATE_RADIUS_CHUNKS = 1;

    private static final int GATE_MAX_WAIT_TICKS = 200;

    private static final int DEMAND_MAX_WAIT_TICKS = 1200;

    /**
     * Scans the (2r+1)² square of chunks around the centre, which is 9 chunks for radius 1. The
     * first missing chunk starts the deadline clock, which is 200 ticks for strict tasks and 1200
     * for demand tasks. It then tickets the area and returns false.
     */
    private static boolean ready(ServerLevel level, Task t, long tickCount) {

        if (t.radius < 0) return true;

        // Checked before the chunk scan, so an overdue task runs even if its chunks never load.
        if (t.deadlineTick >= 0 && tickCount >= t.deadlineTick) return true;
        for (int cx = t.cx - t.radius; cx <= t.cx + t.radius; cx++) {
            for (int cz = t.cz - t.radius; cz <= t.cz + t.radius; cz++) {
                if (level.getChunkSource().getChunkNow(cx, cz) == null) {
                    if (t.deadlineTick < 0) {
                        t.deadlineTick =
                                tickCount + (t.strict ? GATE_MAX_WAIT_TICKS : DEMAND_MAX_WAIT_TICKS);
                    }
                    ticket(level, t, tickCount);
                    return false;
                }
            }
        }
        return true;
    }

    private static final int TICKET_LOOKAHEAD = 48;

    private static final int PREFETCH_SCAN_LIMIT = 512;

    private static final int TICKET_REFRESH_TICKS = 250;

    private static void ticket(ServerLevel level, Task t, long tickCount) {

        // Long.MIN_VALUE marks a task that has never been ticketed
        if (t.ticketedAt != Long.MIN_VALUE && tickCount - t.ticketedAt < TICKET_REFRESH_TICKS) return;
        level
                .getChunkSource()
                .addTicketWithRadius(TicketType.PORTAL, new ChunkPos(t.cx, t.cz), t.radius);
        t.ticketedAt = tickCount;
    }

    private static final int SKIP_SCAN_LIMIT = 256;

    /**
     * Returns and removes the first ready task from the head of the queue, or null. Every task it
     * inspects also gets its chunks ticketed through ready.
     */
    private static Task takeRunnable(ServerLevel level, Deque<Task> q, long tickCount) {
        int scanned = 0;
        Iterator<Task> it = q.iterator();
        while (it.hasNext()) {
            Task t = it.next();
            if (ready(level, t, tickCount)) {
                it.remove();
                return t;
            }

            // A waiting strict task blocks the whole queue. Up to SKIP_SCAN_LIMIT waiting demand
            // tasks can be passed over to reach a ready one.
            if (t.strict) return null;
            if (++scanned >= SKIP_SCAN_LIMIT) return null;
        }
        return null;
    }

    /**
     * Tickets the chunks of up to TICKET_LOOKAHEAD positioned tasks near the front of the queue,
     * so they load before those tasks reach the head. Tasks without a position are skipped but
     * still count toward PREFETCH_SCAN_LIMIT.
     */
    private static void prefetch(ServerLevel level, Deque<Task> q, long tickCount) {
        int ticketed = 0;
        int scanned = 0;
        for (Task t : q) {
            if (ticketed >= TICKET_LOOKAHEAD) break;
            if (++scanned > PREFETCH_SCAN_LIMIT) break;
            if (t.radius < 0) continue;
            ticket(level, t, tickCount);
            ticketed++;
        }
    }

    /**
     * Adds a radius-0 ticket to every chunk the box overlaps. For example, blockX 100 with halfX
     * 40 spans blocks 60..140, which is chunks 3..8.
     */
    public static void ticketArea(ServerLevel level, int blockX, int blockZ, int halfX, int halfZ) {
        int cx0 = (blockX - halfX) >> 4;
        int cx1 = (blockX + halfX) >> 4;
        int cz0 = (blockZ - halfZ) >> 4;
        int cz1 = (blockZ + halfZ) >> 4;
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                level
                        .getChunkSource()
                        .addTicketWithRadius(TicketType.PORTAL, new ChunkPos(cx, cz), 0);
            }
        }
    }

    /**
     * Adds the tasks to the front in reverse so they run in list order, ahead of work already
     * queued. These tasks have no position, so they are never chunk-gated.
     */
    public static void submitNext(ServerLevel level, List<Runnable> tasks) {
        if (tasks.isEmpty()) return;
        Deque<Task> q = QUEUES.computeIfAbsent(level.dimension(), k -> new ArrayDeque<>());
        for (int i = tasks.size() - 1; i >= 0; i--) {
            q.addFirst(new Task(level, tasks.get(i), 0, 0, -1));
        }
    }

    public static void clear(ResourceKey<Level> key) {
        QUEUES.remove(key);
    }

    private static void reportStale(ResourceKey<Level> key, int stale) {
        if (stale > 0) {
            ExfilCraft.LOGGER.warn(
                    "DeferredWork: skipped {} task(s) for {} left over from a previous world",
                    stale,
                    key.identifier());
        }
    }

    public static void clearAll() {

        if (!QUEUES.isEmpty()) {
            ExfilCraft.LOGGER.info(
                    "DeferredWork: dropping {} level queue(s) at shutdown", QUEUES.size());
        }
        QUEUES.clear();
    }

    /**
     * Only drops stale tasks from the head of the queue. Stale tasks further back are counted and
     * skipped inside tick. Returns true when the queue is left empty and has been removed, so the
     * caller skips this dimension.
     */
    private static boolean dropStaleTasks(
            ResourceKey<Level> key, Deque<Task> q, ServerLevel live) {
        int dropped = 0;
        while (!q.isEmpty() && q.peek().level != live) {
            q.poll();
            dropped++;
        }
        if (dropped > 0) {
            ExfilCraft.LOGGER.warn(
                    "DeferredWork: dropped {} task(s) for {} left over from a previous world",
                    dropped,
                    key.identifier());
        }
        if (q.isEmpty()) {
            QUEUES.remove(key);
            return true;
        }
        return false;
    }

    public static boolean isBusy(ResourceKey<Level> key) {
        Deque<Task> q = QUEUES.get(key);
        return q != null && !q.isEmpty();
    }

    /**
     * start is taken once, so every dimension shares the elapsed time. Once a dimension's budget
     * is reached, tick returns without visiting the dimensions after it.
     */
    public static void tick(MinecraftServer server) {
        if (QUEUES.isEmpty()) return;
        // Config milliseconds are clamped to at least 1 and then converted: a setting of 5 gives
        // 5_000_000 ns.
        long budgetNanos = Math.max(1, ExfilCraftConfig.DEFERRED_PLACEMENT_BUDGET_MILLIS.get())
                * 1_000_000L;
        long start = System.nanoTime();
        long tickCount = server.getTickCount();

        // Iterates over a copy because the loop removes entries from QUEUES.
        for (ResourceKey<Level> key : List.copyOf(QUEUES.keySet())) {
            Deque<Task> q = QUEUES.get(key);
            if (q == null || q.isEmpty()) {
                QUEUES.remove(key);
                continue;
            }
            ServerLevel level = server.getLevel(key);
            if (level == null) {
                QUEUES.remove(key);
                continue;
            }

            if (dropStaleTasks(key, q, level)) continue;
            int stale = 0;

            // With no players present, the budget is raised to at least 40 ms and tasks are polled
            // straight off the head without any chunk gating.
            boolean empty = level.players().isEmpty();
            long levelBudget =
                    empty ? Math.max(budgetNanos, 40_000_000L)
                            : budgetNanos;

            prefetch(level, q, tickCount);
            while (!q.isEmpty()) {

                Task task;
                if (empty) {
                    task = q.poll();
                } else {
                    task = takeRunnable(level, q, tickCount);

                    // Nothing is ready yet, so the remaining tasks wait for a later tick.
                    if (task == null) break;
                }
                if (task.level != level) {
                    stale++;
                    continue;
                }
                try {
                    task.run.run();
                } catch (Exception e) {
                    ExfilCraft.LOGGER.error(
                            "DeferredWork: deferred task for {} threw", key.identifier(), e);
                }
                // The budget is checked only after a task has run, so every dimension reached runs
                // at least one task, and a single long task can overrun the budget.
                if (System.nanoTime() - start >= levelBudget) {

                    if (q.isEmpty()) QUEUES.remove(key);
                    reportStale(key, stale);
                    return;
                }
            }

            if (q.isEmpty()) QUEUES.remove(key);
            reportStale(key, stale);
        }
    }
}
