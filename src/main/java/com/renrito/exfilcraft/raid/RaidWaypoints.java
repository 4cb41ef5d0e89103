package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.network.RaidLocatorPayload;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.squad.SquadManager;
import com.renrito.exfilcraft.util.InventoryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of the raid locator: sends each compass-holding player the
 * positions of their squadmates and of the marked blocks of their squad and
 * themselves. Colours follow {@link SquadManager#colorOf}; a player's own
 * marker is white.
 */
public final class RaidWaypoints {
    private RaidWaypoints() {}

    /** One marked block as last known for its owner. */
    private record Marker(ResourceKey<Level> dim, BlockPos pos) {}
    /**
     * Holds one marker per player; a new mark replaces the old one, whatever the dimension.
     */
    private static final Map<UUID, Marker> MARKERS = new ConcurrentHashMap<>();

    public static final int SEND_INTERVAL_TICKS = 4;

    /** How long a cached compass check stays valid. */
    private static final int COMPASS_CACHE_TICKS = 20;

    /** Which compasses a player carried, and when that was last checked. */
    private record CompassState(long checkedAtTick, boolean raid, boolean plain) {}
    private static final Map<UUID, CompassState> COMPASS = new ConcurrentHashMap<>();
    private static CompassState compassState(ServerPlayer p, long now) {
        CompassState cached = COMPASS.get(p.getUUID());
        // Example: checked at tick 85, it is reused at tick 100 (15 < 20) and rechecked at tick
        // 105. Inventory changes can therefore appear up to 19 ticks late.
        if (cached != null && now - cached.checkedAtTick() < COMPASS_CACHE_TICKS) return cached;
        CompassState fresh = new CompassState(now, hasRaidCompass(p), hasPlainCompass(p));
        COMPASS.put(p.getUUID(), fresh);
        return fresh;
    }

    /**
     * The last payload sent to a player and when. An identical payload is
     * re-sent only once {@link #HEARTBEAT_TICKS} have passed.
     */
    private record LastSend(RaidLocatorPayload payload, long tick) {}
    private static final Map<UUID, LastSend> LAST_SENT = new ConcurrentHashMap<>();
    /** Minimum ticks between re-sends of an unchanged payload. */
    private static final int HEARTBEAT_TICKS = 20;

    private static void sendIfChanged(ServerPlayer p, RaidLocatorPayload payload, long now) {
        LastSend last = LAST_SENT.get(p.getUUID());
        // Depends on payload equality. A changed payload is sent at once; an identical one is
        // re-sent no more than once every 20 ticks.
        if (last != null && last.payload().equals(payload)
                && now - last.tick() < HEARTBEAT_TICKS) return;
        LAST_SENT.put(p.getUUID(), new LastSend(payload, now));
        PacketDistributor.sendToPlayer(p, payload);
    }

    private static boolean hasRaidCompass(ServerPlayer r) {
        return InventoryUtil.playerHasItem(r, ModItems.RAID_COMPASS.get());
    }

    private static boolean hasPlainCompass(ServerPlayer r) {
        return InventoryUtil.playerHasItem(r, Items.COMPASS);
    }

    /** Records the player's marked block in their current level. */
    public static void updateMarker(ServerPlayer owner, BlockPos pos) {
        if (!(owner.level() instanceof ServerLevel raid)) return;
        // Stores an immutable copy, so later changes to the caller's position cannot move the
        // marker.
        MARKERS.put(owner.getUUID(), new Marker(raid.dimension(), pos.immutable()));
    }

    public static void removeMarker(UUID owner) {
        MARKERS.remove(owner);
    }

    /** Forgets the cached compass state and the last sent payload for a player. */
    public static void removeMateBeacon(UUID subject) {
        // The player's marker is kept; removeMarker clears that.
        COMPASS.remove(subject);
        LAST_SENT.remove(subject);
    }

    /** Sends every player in the raid level their current locator points. */
    public static void rebuildLevel(MinecraftServer server, ServerLevel raid, RaidData data) {
        final List<ServerPlayer> players = raid.players();
        if (players.isEmpty()) return;
        long now = raid.getGameTime();

        for (ServerPlayer p : players) {
            CompassState compass = compassState(p, now);
            // The empty payload is deduplicated too, so players without a compass are not spammed.
            if (!compass.raid() && !compass.plain()) {
                // No compass: an empty payload switches the locator off.
                sendIfChanged(p, RaidLocatorPayload.empty(), now);
                continue;
            }

            // A plain compass alone turns the locator on without any points.
            List<RaidLocatorPayload.Point> points = new ArrayList<>();
            UUID pid = p.getUUID();
            if (compass.raid()) {
                // Squadmates are only taken from players in this level; mates in other levels
                // never appear.
                for (ServerPlayer q : players) {
                    if (q.getUUID().equals(pid)) continue;
                    if (!SquadManager.sameSquad(pid, q.getUUID())) continue;
                    points.add(new RaidLocatorPayload.Point(
                            (float) q.getX(), (float) q.getEyeY(), (float) q.getZ(),
                            SquadManager.colorOf(q.getUUID()), false));
                }
                for (var e : MARKERS.entrySet()) {
                    Marker m = e.getValue();
                    // Markers placed in other dimensions are hidden rather than removed.
                    if (!m.dim().equals(raid.dimension())) continue;
                    UUID owner = e.getKey();
                    boolean self = owner.equals(pid);
                    if (!self && !SquadManager.sameSquad(pid, owner)) continue;
                    // Opaque white, in ARGB form.
                    int color = self ? 0xFFFFFFFF : SquadManager.colorOf(owner);
                    points.add(new RaidLocatorPayload.Point(
                            m.pos().getX() + 0.5F, m.pos().getY() + 0.5F, m.pos().getZ() + 0.5F,
                            color, true));
                }
            }
            // A player with only a plain compass gets an enabled payload with no points.
            sendIfChanged(p, new RaidLocatorPayload(true, points), now);
        }
    }

    /** Level-change hook; markers are keyed by player, so there is nothing per-level to clear. */
    public static void clearLevel(ServerLevel raid) { /* nothing to clear */ }

}
