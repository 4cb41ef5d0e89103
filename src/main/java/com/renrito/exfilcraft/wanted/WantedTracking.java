package com.renrito.exfilcraft.wanted;

import com.renrito.exfilcraft.raid.RaidLimbo;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

/**
 * Tracking of Wanted players and their heads inside a raid: per-viewer
 * position samples that only refresh as often as the tracking level allows,
 * and the periodic sampling of carried heads into the head trace.
 */
public final class WantedTracking {

    private WantedTracking() {}

    /** One stamp of where a target was, and the server tick it was taken on. */
    public record Sample(int x, int z, long takenTick, String dim) {}

    /** Per viewer, the last sample shown for each target. */
    private static final Map<UUID, Map<UUID, Sample>> CACHE = new HashMap<>();

    /** Carrier scans are spread across this many sweeps, one bucket of players each. */
    private static final int STAGGER = 5;

    public static void forget(UUID viewer) {
        CACHE.remove(viewer);
    }

    public static void clearAll() {
        CACHE.clear();
    }

    /** Forget the sample {@code viewer} holds for {@code target}. */
    public static void drop(ServerPlayer viewer, UUID target) {
        drop(viewer.getUUID(), target);
    }

    private static void drop(UUID viewer, UUID target) {
        Map<UUID, Sample> mine = CACHE.get(viewer);
        if (mine == null) return;
        mine.remove(target);
        if (mine.isEmpty()) CACHE.remove(viewer);
    }

    /**
     * Where to draw {@code target} for {@code viewer} in {@code raid}, or null.
     *
     * @param level the tracking level, which decides whether anything is shown
     *        and how often the sample refreshes
     */
    public static Sample sampleFor(ServerPlayer viewer, UUID target, ServerLevel raid, int level) {
        // Below level 3 nothing is shown, and any sample the viewer held is discarded.
        if (level < 3) {
            drop(viewer, target);
            return null;
        }
        MinecraftServer server = raid.getServer();
        String dim = raid.dimension().identifier().toString();
        long tick = server.getTickCount();
        Map<UUID, Sample> mine = CACHE.computeIfAbsent(viewer.getUUID(), k -> new HashMap<>());
        Sample held = mine.get(target);
        // A sample from another dimension is meaningless here.
        if (held != null && !held.dim().equals(dim)) {
            mine.remove(target);
            held = null;
        }

        Sample now = take(server, target, raid, dim);

        // Nothing to sample: keep the last sample only while the target is
        // suspended in this raid with no head trace out.
        if (now == null) {
            // An offline target suspended in this raid keeps their last sample, which may be null,
            // but only while no head trace exists.
            if (WantedManager.headTrace(server, target) == null && suspendedHere(server, target, raid)) return held;
            drop(viewer, target);
            return null;
        }
        // New samples are rate-limited per viewer. Example: level 4 with a 2-minute refresh stamps
        // at most once every 2400 ticks.
        if (held != null && tick - held.takenTick() < WantedManager.trackRefreshTicks(level)) return held;

        // take() returns tick 0, so the real tick is stamped here. The refresh check depends on
        // it.
        Sample taken = new Sample(now.x(), now.z(), tick, dim);
        mine.put(target, taken);
        return taken;
    }

    /**
     * The current position for {@code target} in {@code raid}: the carrier of
     * their head if it is carried, the last traced head position, or the
     * target themselves if no head exists. Null if none of these is in
     * {@code raid}.
     */
    private static Sample take(MinecraftServer server, UUID target, ServerLevel raid, String dim) {
        WantedData.HeadTrace trace = WantedManager.headTrace(server, target);
        if (trace != null) {
            ServerPlayer carrier = trace.carrier().map(server.getPlayerList()::getPlayer).orElse(null);
            // The head may have left the carrier named in the trace. In that case this falls
            // through to the traced position.
            if (carrier != null && carriesHead(carrier, target)) {
                // If the carrier is in another level, this gives no position at all rather than
                // the older trace position.
                return carrier.level() == raid
                    ? new Sample(carrier.blockPosition().getX(), carrier.blockPosition().getZ(), 0, dim) : null;
            }
            if (!dim.equals(trace.dimension())) return null;
            return new Sample(trace.x(), trace.z(), 0, dim);
        }
        ServerPlayer live = server.getPlayerList().getPlayer(target);
        if (live == null || live.level() != raid) return null;
        return new Sample(live.blockPosition().getX(), live.blockPosition().getZ(), 0, dim);
    }

    /** Whether an offline {@code target} is suspended in the raid map of {@code raid}. */
    private static boolean suspendedHere(MinecraftServer server, UUID target, ServerLevel raid) {
        if (server.getPlayerList().getPlayer(target) != null) return false;
        String mapId = RaidLimbo.suspendedIn(server, target);
        // The map id is compared as a raid level key against this raid's dimension.
        return mapId != null && ModDimensions.raidLevelKey(mapId).equals(raid.dimension());
    }

    public static boolean carriesHead(ServerPlayer player, UUID target) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            WantedHead.Info info = WantedHead.infoOf(inv.getItem(i));
            if (info != null && info.target().equals(target)) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // trace sampling
    // ------------------------------------------------------------------

    /**
     * Once a second, records the position of every Wanted head carried by one
     * bucket of players in raid levels, so each player is scanned every
     * {@link #STAGGER} seconds.
     */
    public static void tickTraces(MinecraftServer server) {
        if (!WantedManager.enabled()) return;
        if (server.getTickCount() % 20 != 0) return;
        int bucket = (server.getTickCount() / 20) % STAGGER;
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        // Buckets are by position in the player list, so a player's bucket shifts whenever the
        // list changes. Example: second 5 gives bucket 0, which scans indices 0, 5, 10 and so on.
        for (int p = bucket; p < players.size(); p += STAGGER) {
            ServerPlayer player = players.get(p);
            if (!(player.level() instanceof ServerLevel level)) continue;
            if (!ModDimensions.isRaidLevel(level.dimension())) continue;
            Inventory inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                WantedHead.Info info = WantedHead.infoOf(inv.getItem(i));
                if (info == null) continue;
                // With several carriers of the same target's head, the last one scanned sets the
                // trace. recordHead skips writes when nothing changed.
                WantedManager.recordHead(server, info.target(), level,
                    player.blockPosition().getX(), player.blockPosition().getZ(),
                    info.capturedLevel(), player.getUUID());
            }
        }
    }
}
