/*
 * Queues build jobs per dimension, each tied to a block position, and runs a job only once some
 * player in that level comes within view distance plus the job's margin in chunks. tick checks at
 * most once a second per dimension. It picks the in-range jobs nearest to a player, within a count
 * cap and a chunk budget, moves them from PENDING to IN_FLIGHT and hands them to DeferredWork.
 * When a job runs it records its key in RaidData and leaves IN_FLIGHT, and a normal return bumps a
 * per-dimension stamp that later triggers PrisonerRescue.reconcile. All state is static and keyed
 * by dimension, so clear or clearAll must run when levels go away.
 */
package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class DemandBuilds {

    private DemandBuilds() {}

    public static final int APPROACH_MARGIN_CHUNKS = 16;

    public static final int SKY_MARGIN_CHUNKS = 64;

    private static final long CHECK_INTERVAL_NANOS = 1_000_000_000L;
    /**
     * Holds the System.nanoTime of the last full check for each dimension.
     */
    private static final Map<ResourceKey<Level>, Long> LAST_CHECK = new HashMap<>();

    /**
     * Caps how many jobs one tick pass may fire.
     */
    private static final int MAX_FIRE_PER_PASS = 8;

    /**
     * Caps the summed ticketCost of one pass, except for its first job.
     */
    private static final int FIRE_CHUNK_BUDGET = 24;

    public static final String SYS_STRUCTURE = "structure";

    public static final String SYS_SKY = "sky";

    public static final String SYS_SCHEMATIC = "schematic";

    public static final String SYS_SCATTER = "scatter";

    public static final String SYS_CACHE = "cache";

    public static final String SYS_BUNKER = "bunker";

    /**
     * Counts the chunks spanned by the footprint, with each half-extent clamped to
     * TICKET_HALF_MAX; e.g. x=100, hx=10 gives (110>>4)-(90>>4)+1 = 6-5+1 = 2 columns. Sky jobs
     * cost 1 because ticketGround loads nothing for them.
     */
    private static int ticketCost(Pending p) {
        if (DemandBuilds.SYS_SKY.equals(p.system())) return 1;
        int hx = Math.min(p.hx(), TICKET_HALF_MAX);
        int hz = Math.min(p.hz(), TICKET_HALF_MAX);
        int cx = ((p.x() + hx) >> 4) - ((p.x() - hx) >> 4) + 1;
        int cz = ((p.z() + hz) >> 4) - ((p.z() - hz) >> 4) + 1;
        return cx * cz;
    }

    /**
     * Returns the squared horizontal distance to the nearest player, or Long.MAX_VALUE for an
     * empty list; long math keeps dx*dx from overflowing.
     */
    private static long nearestSq(List<ServerPlayer> players, Pending p) {
        long best = Long.MAX_VALUE;
        for (ServerPlayer player : players) {
            long dx = (long) player.getBlockX() - p.x();
            long dz = (long) player.getBlockZ() - p.z();
            best = Math.min(best, dx * dx + dz * dz);
        }
        return best;
    }

    /**
     * One queued job. Its key comes from the centre via keyOf and is matched against RaidData and
     * by isPending.
     */
    private record Pending(
            ServerLevel level,
            String system,
            int x,
            int z,
            int hx,
            int hz,
            int marginChunks,
            int order,
            long key,
            Runnable build) {
        /**
         * Inclusive box test, widened by pad blocks on every side.
         */
        boolean covers(int px, int pz, int pad) {
            return px >= x - hx - pad
                    && px <= x + hx + pad
                    && pz >= z - hz - pad
                    && pz <= z + hz + pad;
        }
    }

    private static final Map<ResourceKey<Level>, List<Pending>> PENDING = new HashMap<>();

    private static final Map<ResourceKey<Level>, List<Pending>> IN_FLIGHT = new HashMap<>();

    /**
     * Padding in blocks used by columnPending and forceBuildAt around each footprint.
     */
    private static final int CRATE_CLEARANCE = 8;

    /**
     * Packs x into the high 32 bits and z into the low 32. Masking stops a negative z from
     * sign-extending over x; e.g. x=1, z=-1 gives 0x00000001FFFFFFFF.
     */
    public static long keyOf(int x, int z) {
        return ((long) x & 0xFFFFFFFFL) << 32 | ((long) z & 0xFFFFFFFFL);
    }

    public static void register(
            ServerLevel raid,
            RaidData data,
            String system,
            int blockX,
            int blockZ,
            int halfX,
            int halfZ,
            int order,
            Runnable build) {
        // Uses the default approach margin.
        register(raid, data, system, blockX, blockZ, halfX, halfZ, APPROACH_MARGIN_CHUNKS, order, build);
    }

    public static void register(
            ServerLevel raid,
            RaidData data,
            String system,
            int blockX,
            int blockZ,
            int halfX,
            int halfZ,
            int marginChunks,
            int order,
            Runnable build) {
        long key = keyOf(blockX, blockZ);
        // Only positions already built are skipped; registering a position that is still pending
        // queues it a second time.
        if (data.isBuiltOnDemand(key)) return;
        PENDING
                .computeIfAbsent(raid.dimension(), k -> new ArrayList<>())
                .add(new Pending(raid, system, blockX, blockZ, halfX, halfZ, marginChunks, order, key, build));
    }

    /**
     * Counts jobs per system in first-seen order, e.g. "sky 2, cache 1", or returns "none" for an
     * empty list.
     */
    private static String breakdown(List<Pending> list) {
        Map<String, Integer> byKind = new LinkedHashMap<>();
        for (Pending p : list) byKind.merge(p.system(), 1, Integer::sum);
        StringBuilder sb = new StringBuilder();
        for (var e : byKind.entrySet()) {
            sb.append(sb.isEmpty() ? "" : ", ").append(e.getKey()).append(' ').append(e.getValue());
        }
        return sb.isEmpty() ? "none" : sb.toString();
    }

    /**
     * Checks in-flight jobs as well, so a position stays reported until its build has run.
     */
    public static boolean isPending(ServerLevel raid, int blockX, int blockZ) {
        long key = keyOf(blockX, blockZ);
        return hasKey(PENDING.get(raid.dimension()), key) || hasKey(IN_FLIGHT.get(raid.dimension()), key);
    }

    private static boolean hasKey(@Nullable List<Pending> list, long key) {
        if (list == null) return false;
        for (Pending p : list) {
            if (p.key() == key) return true;
        }
        return false;
    }

    public static boolean columnPending(ServerLevel raid, int x, int z) {
        return covers(PENDING.get(raid.dimension()), x, z)
                || covers(IN_FLIGHT.get(raid.dimension()), x, z);
    }

    private static boolean covers(@Nullable List<Pending> list, int x, int z) {
        if (list == null) return false;
        for (Pending p : list) {
            if (p.covers(x, z, CRATE_CLEARANCE)) return true;
        }
        return false;
    }

    /**
     * Ignores distance, the count cap and the budget: every queued job whose padded box contains
     * the column fires at once.
     */
    public static void forceBuildAt(ServerLevel raid, RaidData data, int x, int z) {
        List<Pending> pending = PENDING.get(raid.dimension());
        if (pending == null) return;

        List<Pending> firing = new ArrayList<>();
        pending.removeIf(
                p -> {
                    if (p.covers(x, z, CRATE_CLEARANCE)) {
                        firing.add(p);
                        return true;
                    }
                    return false;
                });
        markInFlight(raid, firing);
        submit(raid, data, firing);
    }

    private static void markInFlight(ServerLevel raid, List<Pending> firing) {
        if (firing.isEmpty()) return;
        IN_FLIGHT.computeIfAbsent(raid.dimension(), k -> new ArrayList<>()).addAll(firing);
    }

    /**
     * Uses only the default margin; jobs registered with a custom margin are tested in tick
     * against their own value.
     */
    public static int triggerChunks(ServerLevel raid) {
        return raid.getServer().getPlayerList().getViewDistance()
                + APPROACH_MARGIN_CHUNKS;
    }

    public static void tick(ServerLevel raid, RaidData data) {
        List<Pending> pending = PENDING.get(raid.dimension());
        List<Pending> inFlight = IN_FLIGHT.get(raid.dimension());
        // With nothing queued, still reconcile for builds that finished since the last tick.
        if ((pending == null || pending.isEmpty()) && (inFlight == null || inFlight.isEmpty())) {
            reconcileIfStamped(raid, data);
            return;
        }
        long now = System.nanoTime();
        Long last = LAST_CHECK.get(raid.dimension());
        // The throttle applies only while work exists.
        if (last != null && now - last < CHECK_INTERVAL_NANOS) return;
        LAST_CHECK.put(raid.dimension(), now);

        dropStaleInFlight(raid);
        // dropStale removes the map entry when the list empties, so the local reference is
        // discarded.
        if (pending != null && !pending.isEmpty() && dropStale(raid, pending)) {
            pending = null;
        }

        List<ServerPlayer> players = raid.players();
        // With no players in the level, no job can be in range.
        if (pending == null || pending.isEmpty() || players.isEmpty()) {

            reconcileIfStamped(raid, data);
            return;
        }

        int view = raid.getServer().getPlayerList().getViewDistance();

        List<Pending> inRange = null;
        for (Pending p : pending) {
            // Reach in blocks; e.g. view 10 and margin 16 give 416 blocks, so reachSq is 173056.
            long reach = (view + p.marginChunks()) * 16L;
            long reachSq = reach * reach;

            long best = Long.MAX_VALUE;
            for (ServerPlayer player : players) {
                long dx = (long) player.getBlockX() - p.x();
                long dz = (long) player.getBlockZ() - p.z();
                best = Math.min(best, dx * dx + dz * dz);
            }
            if (best <= reachSq) {
                if (inRange == null) inRange = new ArrayList<>();
                inRange.add(p);
            }
        }

        List<Pending> firing = null;
        if (inRange != null) {
            // Nearest first, so the count cap and budget go to the jobs closest to a player.
            inRange.sort(java.util.Comparator.comparingLong((Pending p) -> nearestSq(players, p)));
            firing = new ArrayList<>();
            int spent = 0;
            for (Pending p : inRange) {
                if (firing.size() >= MAX_FIRE_PER_PASS) break;
                int cost = ticketCost(p);
                // The first job is always taken, so one large footprint cannot stall forever. With
                // a budget of 24 and costs 9, 9, 9, the first two fit (18) and the third would
                // reach 27, so the pass stops.
                if (!firing.isEmpty() && spent + cost > FIRE_CHUNK_BUDGET) break;
                firing.add(p);
                spent += cost;
            }
            // Removing before submit keeps the next pass from firing the same jobs again.
            pending.removeAll(firing);
            markInFlight(raid, firing);
        }

        if (firing != null) submit(raid, data, firing);

        reconcileIfStamped(raid, data);

        // Logs only passes that fired something.
        if (firing == null) return;
        ExfilCraft.LOGGER.info(
                "Demand builds in {}: {} reached by a player ({}), {} still waiting ({})",
                raid.dimension().identifier(),
                firing.size(),
                breakdown(firing),
                pending.size(),
                breakdown(pending));
    }

    /**
     * Runs reconcile once per new stamp value, so several builds finishing between ticks lead to a
     * single reconcile.
     */
    private static void reconcileIfStamped(ServerLevel raid, RaidData data) {
        Integer stamped = STAMPED.get(raid.dimension());
        if (stamped == null || stamped.equals(RECONCILED.get(raid.dimension()))) return;
        RECONCILED.put(raid.dimension(), stamped);
        PrisonerRescue.reconcile(raid, data);
    }

    private static final Map<ResourceKey<Level>, Integer> STAMPED = new HashMap<>();

    private static final Map<ResourceKey<Level>, Integer> RECONCILED = new HashMap<>();

    /**
     * Clamps half-extents for both chunk tickets and ticketCost.
     */
    private static final int TICKET_HALF_MAX = 96;

    private static void submit(ServerLevel raid, RaidData data, List<Pending> firing) {
        if (firing.isEmpty()) return;

        // Lower order values are submitted first within one batch.
        firing.sort(java.util.Comparator.comparingInt(Pending::order));
        for (Pending p : firing) {
            ticketGround(raid, p);
            DeferredWork.submitDemandAt(
                    raid,
                    p.x(),
                    p.z(),
                    () -> {
                        // The key is recorded before running, so the position counts as built even
                        // if build throws.
                        data.addBuiltOnDemand(p.key());
                        try {
                            p.build().run();
                        } finally {
                            // Runs whether or not build throws, so a failed job leaves IN_FLIGHT
                            // and stops blocking isPending and columnPending.
                            List<Pending> inFlight = IN_FLIGHT.get(raid.dimension());
                            if (inFlight != null) {
                                inFlight.remove(p);
                                if (inFlight.isEmpty()) {
                                    IN_FLIGHT.remove(raid.dimension());
                                }
                            }
                        }
                        // Reached only when build returns normally.
                        STAMPED.merge(raid.dimension(), 1, Integer::sum);
                    });
        }
    }

    private static void ticketGround(ServerLevel raid, Pending p) {
        // Sky jobs get no ground ticket.
        if (DemandBuilds.SYS_SKY.equals(p.system())) return;
        DeferredWork.ticketArea(
                raid, p.x(), p.z(), Math.min(p.hx(), TICKET_HALF_MAX), Math.min(p.hz(), TICKET_HALF_MAX));
    }

    /**
     * Counts queued jobs only, not in-flight ones.
     */
    public static int waiting(ServerLevel raid) {
        List<Pending> p = PENDING.get(raid.dimension());
        return p == null ? 0 : p.size();
    }

    private static boolean dropStale(ServerLevel live, List<Pending> pending) {
        int before = pending.size();
        // Compares by identity with the current ServerLevel, so jobs held for an earlier instance
        // of the same dimension are discarded.
        pending.removeIf(p -> p.level() != live);
        int dropped = before - pending.size();
        if (dropped > 0) {
            ExfilCraft.LOGGER.warn(
                    "DemandBuilds: dropped {} pending build(s) for {} left over from a previous world",
                    dropped,
                    live.dimension().identifier());
        }
        if (pending.isEmpty()) {
            PENDING.remove(live.dimension());
            return true;
        }
        return false;
    }

    /**
     * Same identity filter as dropStale, applied to jobs already handed to DeferredWork.
     */
    private static void dropStaleInFlight(ServerLevel live) {
        List<Pending> inFlight = IN_FLIGHT.get(live.dimension());
        if (inFlight == null) return;
        inFlight.removeIf(p -> p.level() != live);
        if (inFlight.isEmpty()) {
            IN_FLIGHT.remove(live.dimension());
        }
    }

    /**
     * Resets every dimension's state, including the throttle and stamp counters.
     */
    public static void clearAll() {
        if (!PENDING.isEmpty()) {
            ExfilCraft.LOGGER.info(
                    "DemandBuilds: dropping {} level(s) of pending builds at shutdown",
                    PENDING.size());
        }
        PENDING.clear();
        IN_FLIGHT.clear();
        STAMPED.clear();
        RECONCILED.clear();
        LAST_CHECK.clear();
    }

    /**
     * Forgets one dimension's queued and in-flight jobs, stamps and throttle time.
     */
    public static void clear(ResourceKey<Level> key) {
        PENDING.remove(key);
        IN_FLIGHT.remove(key);
        STAMPED.remove(key);
        RECONCILED.remove(key);
        LAST_CHECK.remove(key);
    }
}
