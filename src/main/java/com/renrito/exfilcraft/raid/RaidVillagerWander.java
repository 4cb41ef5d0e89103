package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.events.QuestNpcInteractHandler;
import com.renrito.exfilcraft.util.NpcWater;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Keeps each seeded raid villager near its anchor: it strolls within the
 * wander radius and is walked or snapped back home when it strays.
 */
public final class RaidVillagerWander {

    private RaidVillagerWander() {}

    public static int wanderRadius() {
        return ExfilCraftConfig.RAID_NPC_WANDER_RADIUS.get();
    }

    /** Passes spent walking home outside the radius before being snapped home. */
    private static final int CONTAIN_PATIENCE = 10;
    private static final int CONTAIN_HARD_LIMIT = 3;
    /** Tick the anchors on this stride. At 100 loaded villagers this is 5/tick. */
    private static final int INTERVAL = 20;
    /** Walking speed for strolls and walks home. */
    private static final double SPEED = 0.5D;
    /** Idle window (ticks) between strolls. */
    private static final int IDLE_MIN = 60;
    private static final int IDLE_MAX = 260;
    /** Stroll targets tried per pass; if none works, wait STROLL_RETRY_TICKS. */
    private static final int STROLL_TRIES = 3;
    private static final int STROLL_RETRY_TICKS = 60;
    /** How far above or below the feet a stroll target's floor is searched. */
    private static final int STROLL_Y_REACH = 6;
    /** Ticks between attempts to re-find or respawn a missing villager. */
    private static final int RESOLVE_EVERY = 20;
    /** A talking player farther away than this ends the conversation. */
    private static final double TALK_RANGE = 8.0D;
    /** How far below the anchor floorUnder searches for footing. */
    private static final int SEAT_DROP = 24;

    /**
     * Per-anchor state: the cached villager, the next resolve and stroll
     * times, and the passes spent outside the radius.
     */
    private static final class Walk {
        Villager entity;
        long nextResolve;
        long nextStroll;
        int outside;
    }

    private static final Map<Long, Walk> WALKS = new HashMap<>();

    /** Villager UUID → UUID of the player talking to it; a talking villager holds still. */
    private static final Map<UUID, UUID> TALKING = new HashMap<>();

    /** Hold a villager still while the player talks to it. */
    public static void startTalking(UUID villager, UUID player) {
        TALKING.put(villager, player);
    }

    /** Release every villager the player was talking to. */
    public static void stopTalking(UUID player) {
        // Removes every entry whose talker is this player; one player may hold several villagers.
        TALKING.values().removeIf(player::equals);
    }

    public static void tick(ServerLevel raid, RaidData data) {
        List<RaidVillager> rvs = data.raidVillagers();
        if (rvs.isEmpty()) return;
        long now = raid.getGameTime();
        for (int idx = 0; idx < rvs.size(); idx++) {
            // Staggered: the villager at idx runs when (now + idx) is a multiple of 20. For
            // example, idx 3 runs at ticks 17, 37, 57 and so on, so each villager runs once per 20
            // ticks and the work is spread out.
            if ((now + idx) % INTERVAL != 0) continue;
            RaidVillager rv = rvs.get(idx);
            // Unloaded anchors are skipped, so nothing here loads chunks or spawns into one.
            if (!raid.hasChunk(SectionPos.blockToSectionCoord(rv.x()),
                    SectionPos.blockToSectionCoord(rv.z()))) continue; // only loaded anchors
            BlockPos anchor = new BlockPos(rv.x(), rv.y(), rv.z());
            // Keyed by the anchor block, so specs sharing a block share one Walk.
            Walk w = WALKS.computeIfAbsent(anchor.asLong(), k -> new Walk());
            Villager v = resolve(raid, anchor, w, now, rv, idx);
            if (v != null) step(raid, v, anchor, w, now);
        }
    }

    /** The anchor's villager: the cached one while still valid, else at most every
     * RESOLVE_EVERY ticks look it up again, spawning it when its absence is provable. */
    private static Villager resolve(ServerLevel raid, BlockPos anchor, Walk w, long now,
                                    RaidVillager rv, int idx) {
        Villager v = w.entity;
        // The cache holds only while the villager is alive, not removed, and still in this level.
        if (v != null && v.isAlive() && !v.isRemoved() && v.level() == raid) return v;
        w.entity = null;
        // Lookups and respawns are throttled to one per RESOLVE_EVERY ticks per anchor.
        if (now < w.nextResolve) return null;
        w.nextResolve = now + RESOLVE_EVERY;
        w.entity = RaidVillagers.findAt(raid, anchor);
        // Only a PlotVillagerEntity may occupy an anchor; any other villager found there is
        // discarded.
        if (w.entity != null && !(w.entity instanceof PlotVillagerEntity)) {
            w.entity.discard();
            w.entity = null;
        }
        // respawn only when the villager is provably absent
        if (w.entity == null && RaidVillagers.absenceIsProvable(raid, anchor)) {
            RaidVillagers.ensureSpawned(raid, rv, idx);
            w.entity = RaidVillagers.findAt(raid, anchor);
        }
        if (w.entity != null) RaidVillagers.healAi(w.entity);
        return w.entity;
    }

    private static void step(ServerLevel raid, Villager v, BlockPos anchor, Walk w, long now) {
        // a villager in conversation stands still
        if (talking(raid, v)) {
            // Stop the path so a villager doesn't keep walking mid-conversation.
            v.getNavigation().stop();
            return;
        }
        int radius = wanderRadius();
        int minX = anchor.getX() - radius;
        int maxX = anchor.getX() + radius;
        int minZ = anchor.getZ() - radius;
        int maxZ = anchor.getZ() + radius;

        // water handling, headed for home, takes over this pass
        if (NpcWater.handle(v, anchor.getX() + 0.5, anchor.getZ() + 0.5)) return;

        int bx = v.getBlockX();
        int bz = v.getBlockZ();
        // The square is inclusive, 2r+1 blocks wide. For example, r = 8 with anchor x = 100 allows
        // x 92 to 108.
        if (bx >= minX && bx <= maxX && bz >= minZ && bz <= maxZ) {
            w.outside = 0;
            // A running path is left to finish before another stroll starts.
            if (!v.getNavigation().isDone()) return; // mid-stroll
            if (now < w.nextStroll) return;
            // a plot villager that can't take a path now doesn't stroll
            if (v instanceof PlotVillagerEntity pv && !pv.canAcceptPath()) return;
            RandomSource rng = v.getRandom();
            for (int attempt = 0; attempt < STROLL_TRIES; attempt++) {
                // Picks from minX to maxX inclusive.
                int tx = minX + rng.nextInt(radius * 2 + 1);
                int tz = minZ + rng.nextInt(radius * 2 + 1);
                if (moveToColumn(raid, v, tx, tz)) {
                    // Idle for IDLE_MIN plus nextInt(200), i.e. 60 to 259 ticks.
                    w.nextStroll = now + IDLE_MIN + rng.nextInt(IDLE_MAX - IDLE_MIN);
                    return;
                }
            }
            // no target worked: retry later
            w.nextStroll = now + STROLL_RETRY_TICKS;
            return;
        }

        // Outside the wander square: walk home when close enough and a path
        // exists; otherwise, or after CONTAIN_PATIENCE passes, snap home.
        v.getNavigation().stop();
        // Chebyshev distance: with r = 8, the villager walks home only from 24 blocks or less on
        // either axis.
        int far = Math.max(Math.abs(bx - anchor.getX()), Math.abs(bz - anchor.getZ()));
        boolean walking = far <= radius * 3
                && moveToColumn(raid, v, anchor.getX(), anchor.getZ());
        // Short-circuit: the counter rises only on passes spent walking. Ten such passes, about
        // 200 ticks at one pass per 20, end in a snap home.
        if (!walking || ++w.outside >= CONTAIN_PATIENCE) {
            v.getNavigation().stop();
            v.snapTo(anchor.getX() + 0.5, homeSeat(raid, anchor), anchor.getZ() + 0.5,
                    v.getYRot(), v.getXRot());
            w.outside = 0;
        }
    }

    /** Path to the floor in column (x, z); false when its chunk isn't loaded, the
     * villager can't take a path, or no path is found. */
    private static boolean moveToColumn(ServerLevel raid, Villager v, int x, int z) {
        if (!raid.hasChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z))) {
            return false;
        }
        if (v instanceof PlotVillagerEntity pv && !pv.canAcceptPath()) return false;
        int y = strollY(raid, x, z, v.getBlockY());
        // Returns whether navigation accepted a path.
        return v.getNavigation().moveTo(x + 0.5, y, z + 0.5, SPEED);
    }

    /** The nearest standable y within ±STROLL_Y_REACH of fromY, lower first on a
     * tie; else the column's surface height. */
    private static int strollY(ServerLevel raid, int x, int z, int fromY) {
        // Search order from fromY = 64 is 64, 63, 65, 62, 66, and so on; the lower y wins at equal
        // distance.
        for (int d = 0; d <= STROLL_Y_REACH; d++) {
            if (standsAt(raid, x, fromY - d, z)) return fromY - d;
            if (d > 0 && standsAt(raid, x, fromY + d, z)) return fromY + d;
        }
        // no footing within reach: use the surface
        return raid.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    /** A sturdy top face under the feet and free feet and head blocks. */
    private static boolean standsAt(ServerLevel raid, int x, int y, int z) {
        // The block under the feet and the head block must both lie inside the build height.
        if (y - 1 < raid.getMinY() || y + 1 > raid.getMaxY()) return false;
        BlockPos feet = new BlockPos(x, y, z);
        BlockPos below = feet.below();
        if (!raid.getBlockState(below).isFaceSturdy(raid, below, Direction.UP)) return false;
        return free(raid, feet) && free(raid, feet.above());
    }

    private static boolean free(ServerLevel raid, BlockPos p) {
        return raid.getBlockState(p).getCollisionShape(raid, p).isEmpty();
    }

    /** The highest standable y from {@code anchor} down to SEAT_DROP below it,
     * else the anchor's own y. */
    public static int floorUnder(ServerLevel raid, BlockPos anchor) {
        // Scans top-down, so the first hit is the highest floor.
        for (int y = anchor.getY(); y >= anchor.getY() - SEAT_DROP; y--) {
            if (standsAt(raid, anchor.getX(), y, anchor.getZ())) return y;
        }
        return anchor.getY();
    }

    /** Where a villager snapped home is seated: the floor under a free anchor;
     * for a blocked anchor the column's surface when standable, else the anchor's y. */
    private static int homeSeat(ServerLevel raid, BlockPos anchor) {
        // A blocked anchor would seat the villager inside a block, so use the column's top instead
        // when it can be stood on.
        if (!free(raid, anchor)) {
            int top = raid.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    anchor.getX(), anchor.getZ());
            if (standsAt(raid, anchor.getX(), top, anchor.getZ())) return top;
            return anchor.getY();
        }
        return floorUnder(raid, anchor);
    }

    private static boolean talking(ServerLevel raid, Villager v) {
        UUID talker = TALKING.get(v.getUUID());
        if (talker == null) return false;
        // Without a server the talker can't be found and the conversation ends.
        ServerPlayer p = raid.getServer() == null ? null
                : raid.getServer().getPlayerList().getPlayer(talker);
        if (p != null && p.level() == raid && v.position().closerThan(p.position(), TALK_RANGE)) {
            QuestNpcInteractHandler.facePlayer(v, p);
            return true;
        }
        // Dropping the entry frees the villager to stroll again from the next pass.
        TALKING.remove(v.getUUID()); // player gone or out of range
        return false;
    }
}
