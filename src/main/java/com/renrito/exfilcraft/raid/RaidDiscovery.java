package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionPoints;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/**
 * Per-position fog-of-war POI discovery: tracks which POIs each player has revealed on this raid's map, based on
 * proximity. Undiscovered POIs are shown on the map as {@link #FOG_LABEL}.
 * <p>
 * Discoveries are stored on {@link RaidData} as packed XZ block positions per player.
 */
public final class RaidDiscovery {

    /** Label shown on the map for a POI not yet discovered. */
    public static final String FOG_LABEL = "?";
    /** Discovery radius in blocks. */
    public static final int RADIUS = 64;
    /** Wider discovery radius in blocks, for structures. */
    public static final int STRUCTURE_RADIUS = 128;

    private RaidDiscovery() {}

    /** One map POI the fog system masks: where it is, its kind label, and how close a player must get to discover it. */
    public record FogSpot(BlockPos pos, String kind, int discoverRadius) {}

    /** Chunks each player has entered, per dimension. In memory only: lost on restart. */
    private static final Map<String, Map<UUID, Set<Long>>> CHUNKS =
            new ConcurrentHashMap<>();

    public static void tick(ServerLevel raid, RaidData data) {
        List<ServerPlayer> players = raid.players();
        if (players.isEmpty()) {
            return;
        }
        MinecraftServer server = raid.getServer();

        // Chunk exploration: each chunk a player enters for the first time counts a point ("chunks").
        String dim = dimKey(raid);
        Map<UUID, Set<Long>> chunksPerPlayer =
                CHUNKS.computeIfAbsent(dim, k -> new ConcurrentHashMap<>());
        for (ServerPlayer p : players) {
            var seen = chunksPerPlayer.computeIfAbsent(p.getUUID(), u -> ConcurrentHashMap
                    .<Long>newKeySet());
            // add() is true only on the first entry into a chunk. That chunk then scores once per
            // player until clear() or a restart, after which it scores again.
            if (seen.add(ChunkPos.pack(
                    p.chunkPosition().x(), p.chunkPosition().z()))) {
                // A player without a faction still gets activity and metrics, but no faction
                // points.
                Faction faction = Faction.byId(ModAttachments.get(p).faction);
                RaidRoundManager.addActivity(p, "chunks", 1);
                if (faction != null) {
                    FactionPoints.add(server, faction, 1, p, "chunks");
                }
                ModAttachments.getMetrics(p).addChunksExplored(1);
            }
        }

        // This raid's POIs: each player discovers a POI when within its discover radius.
        List<FogSpot> spots = RaidManager.fogEligiblePositions(raid, data);
        // This return comes after chunk tracking, so chunk points still count on a map with no
        // POIs.
        if (spots.isEmpty()) {
            return;
        }

        for (ServerPlayer p : players) {
            int px = p.getBlockX();
            int pz = p.getBlockZ();
            Faction faction = Faction.byId(ModAttachments.get(p).faction);
            for (FogSpot s : spots) {
                // Discoveries are keyed by XZ alone. Two POIs in the same column share one
                // discovery.
                long packed = packXZ(s.pos().getX(), s.pos().getZ());
                if (data.hasDiscovery(p.getUUID(), packed)) {
                    continue; // already revealed for this player
                }
                // Squaring in long avoids int overflow on far points: 50000² is 2.5e9, which is
                // past Integer.MAX_VALUE.
                long dx = s.pos().getX() - px;
                long dz = s.pos().getZ() - pz;
                long r = s.discoverRadius();
                // A player exactly on the radius counts as inside.
                if (dx * dx + dz * dz <= r * r) {
                    data.addDiscovery(p.getUUID(), packed);
                    RaidRoundManager.addPoiDiscovered(p, s.kind());
                    grantDiscoveryAchievement(p, s.kind());
                    if (faction != null) {
                        FactionPoints.add(server, faction, 1, p, "pois");
                    }
                }
            }
        }
    }

    /**
     * Grants the achievement for a discovered POI, where one exists, matched on the POI's kind label. Only the
     * discoverer is credited.
     */
    private static void grantDiscoveryAchievement(ServerPlayer p, String kind) {
        if (kind == null) {
            return;
        }
        // Checks stop at the first match, so one discovery grants at most one achievement.
        // Grand-tour labels win over nether-tour labels.
        if (kind.equals("Monument")) {
            Achievements.grant(p, "exfiltration/deep_water");
            return;
        }
        for (String id : GRAND_TOUR_IDS) {
            if (kind.equals(WorldSchematics.labelFor(id))) {
                Achievements.grant(p, "exfiltration/grand_tour", id);
                return;
            }
        }
        for (String id : NETHER_TOUR_IDS) {
            if (kind.equals(WorldSchematics.labelFor(id))) {
                Achievements.grant(p, "exfiltration/nether_tourist", id);
                return;
            }
        }
    }

    private static final String[] GRAND_TOUR_IDS = {"bastille", "labyrinth", "illager_fort", "stormborn_tomb"};

    private static final String[] NETHER_TOUR_IDS = {"piglin_manor", "citadel", "mausoleum"};

    /**
     * Marks the given positions as discovered for {@code uuid}. Returns how many were newly added.
     */
    public static int revealAll(ServerLevel raid, UUID uuid, Collection<BlockPos> positions) {
        // An empty collection returns 0 without loading RaidData.
        if (positions.isEmpty()) {
            return 0;
        }
        RaidData data = RaidData.get(raid);
        int added = 0;
        for (BlockPos p : positions) {
            // A position listed twice, or already discovered, is counted at most once.
            if (data.addDiscovery(uuid, packXZ(p.getX(), p.getZ()))) {
                added++;
            }
        }
        return added;
    }

    /** True if the POI at (worldX, worldZ) is already discovered for {@code uuid}. */
    public static boolean isDiscovered(RaidData data, UUID uuid, int worldX, int worldZ) {
        return data.hasDiscovery(uuid, packXZ(worldX, worldZ));
    }

    /** Clears all discoveries and the chunk tracking for this raid level. */
    public static void clear(ServerLevel raid) {
        RaidData.get(raid).clearDiscoveries();
        CHUNKS.remove(dimKey(raid));
    }

    private static long packXZ(int x, int z) {
        // x is masked so that a negative x does not sign-extend into z's high 32 bits. x=-1, z=2
        // packs to 0x00000002FFFFFFFF.
        return (x & 0xFFFFFFFFL) | ((long) z << 32);
    }

    private static String dimKey(ServerLevel raid) {
        return raid.dimension().identifier().toString();
    }
}
