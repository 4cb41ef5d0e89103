package com.renrito.exfilcraft.raid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps a player's map marker following a raid site (trader, collector,
 * archeologist, defector or an air-drop courier). Positions are looked
 * up fresh on every sweep; a site that no longer resolves detaches its
 * trackers.
 */
public final class MarkerTracking {

    /**
     * Static helpers only; the tracking table is shared by every raid level.
     */
    private MarkerTracking() {}

    /** Cached in a sweep when {@link #resolve} finds no position for a token. */
    private static final BlockPos GONE = new BlockPos(0, Integer.MIN_VALUE, 0);

    // Tokens naming the tracked site.
    public static final String TRADER = "trader";
    public static final String COLLECTOR = "collector";
    public static final String ARCHEOLOGIST = "archeologist";
    public static final String DEFECTOR = "defector";
    private static final String COURIER_PREFIX = "courier:";

    /**
     * courier(3) gives "courier:3", the form resolve parses back into drop index 3.
     */
    public static String courier(int dropIndex) {
        return COURIER_PREFIX + dropIndex;
    }

    /** player → tracked site token. */
    private static final Map<UUID, String> TRACKS = new ConcurrentHashMap<>();

    /** Where {@code token}'s marker is right now — null when the token is
     *  unknown or its site has no position. */
    public static BlockPos resolve(ServerLevel raid, String token) {
        if (token == null || token.isEmpty()) return null;
        switch (token) {
            case TRADER: return RaidTraderManager.traderPos(raid);
            case COLLECTOR: return ChestCollectorManager.collectorPos(raid);
            case ARCHEOLOGIST: return ArcheologistManager.archeologistPos(raid);
            case DEFECTOR: return DefectorManager.defectorPos(raid);
            default:
                if (token.startsWith(COURIER_PREFIX)) {
                    int idx;
                    try {
                        // A "courier:" token whose suffix is not an int resolves to nothing
                        // instead of throwing.
                        idx = Integer.parseInt(token.substring(COURIER_PREFIX.length()));
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    return AirDropManager.courierMarkerPos(raid, idx);
                } else {
                    return null;
                }
        }
    }

    public static void attach(UUID owner, String token) {
        // One track per player: attaching again replaces the previous token.
        TRACKS.put(owner, token);
    }

    public static void detach(UUID owner) {
        TRACKS.remove(owner);
    }

    /**
     * Moves the marker of every attached player in {@code raid} to its
     * token's current position. A token that no longer resolves detaches
     * the player.
     */
    public static void retrack(ServerLevel raid) {
        if (TRACKS.isEmpty()) return;
        List<ServerPlayer> players = raid.players();
        if (players.isEmpty()) return;
        // Resolve each distinct token once per sweep (n players, k tokens).
        Map<String, BlockPos> resolved = null;
        // TRACKS spans all raids, so only players present in this level are considered.
        for (ServerPlayer p : players) {
            String token = TRACKS.get(p.getUUID());
            if (token == null) continue;
            // Created lazily so a sweep where no player here is tracked allocates nothing.
            if (resolved == null) resolved = new HashMap<>(4);
            // computeIfAbsent stores nothing when the function yields null, so misses are cached
            // as GONE; otherwise every player on a vanished site would resolve it again.
            BlockPos at = resolved.computeIfAbsent(token, t -> {
                BlockPos r = resolve(raid, t);
                return (r == null) ? GONE : r;
            });
            // Compared by identity, so only the sentinel itself counts as gone.
            if (at == GONE) {
                // Site gone: detach quietly so no stale track lingers.
                detach(p.getUUID());
                continue;
            }
            RaidManager.moveMarkerTo(p, at);
        }
    }
}
