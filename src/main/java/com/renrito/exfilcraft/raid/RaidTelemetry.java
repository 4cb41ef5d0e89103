package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Balance telemetry for operators. Each raid records a lightweight exploration histogram
 * (chunk-column dwell time accumulated once per sample while any player is in the raid) and,
 * when the window ends, <em>appends</em> two compact JSONL lines to
 * {@code <gamedir>/exfilcraft-telemetry.jsonl}:
 *
 * <ul>
 *   <li>{@code type:exploration} — the accumulated per-chunk dwell-time histogram for the raid</li>
 *   <li>{@code type:placements}  — every spawn placement that seeded the map</li>
 * </ul>
 *
 * <p>Both lines share a {@code time}: the dwell histogram shows where players actually went,
 * while the placements show where every supply was put.
 *
 * <p>Off unless {@link ExfilCraftConfig#RAID_TELEMETRY_ENABLED}. Coordinates are kept
 * <em>relative to the raid origin</em>. Player UUIDs are counted but never written — only the
 * distinct count survives.
 */
public final class RaidTelemetry {

    /**
     * The file is resolved against the game directory and only ever appended to, so records from
     * every raid accumulate in it.
     */
    private static final String FILE = "exfilcraft-telemetry.jsonl";

    /** Per-raid accumulator: chunk (packed, absolute) → sampled dwell seconds, plus the player set. */
    private static final class Window {
        /**
         * Each sample adds 1 per player to that player's chunk, so the values sum to
         * player-samples. For example, two players sharing a chunk for 10 samples give that chunk
         * 20.
         */
        final Map<Long, Integer> dwell = new HashMap<>();
        final Set<UUID> players = new HashSet<>();
        /**
         * Counts only tick calls that found at least one player, so it is the denominator for the
         * average player count.
         */
        int secondsSampled;
        int peakPlayers;
    }

    /** Dimension → open window. One entry per active raid; removed as each window ends. */
    private static final Map<ResourceKey<Level>, Window> WINDOWS = new HashMap<>();

    private RaidTelemetry() {
    }

    /** Records one sample of the raid's players; no-op when disabled or the raid is empty. */
    public static void tick(ServerLevel raid) {
        if (!ExfilCraftConfig.RAID_TELEMETRY_ENABLED.get()) {
            return;
        }
        List<ServerPlayer> players = raid.players();
        if (players.isEmpty()) {
            return;
        }
        // A window is created lazily on the first non-empty sample, so a raid nobody entered has
        // no window and writes nothing at window end.
        Window w = WINDOWS.computeIfAbsent(raid.dimension(), k -> new Window());
        w.secondsSampled++;
        if (players.size() > w.peakPlayers) {
            w.peakPlayers = players.size();
        }
        for (ServerPlayer p : players) {
            w.dwell.merge(ChunkPos.pack(p.chunkPosition().x(), p.chunkPosition().z()), 1, Integer::sum);
            w.players.add(p.getUUID());
        }
    }

    /**
     * Close a window: if anything was sampled, build the exploration histogram and the placement
     * snapshot and append both as JSONL. The window is always discarded; nothing is written when
     * telemetry is disabled.
     */
    public static void onWindowEnd(ServerLevel raid, RaidData data, RaidMap map) {
        // The window is removed before the config check, so turning telemetry off mid-raid still
        // discards it. Otherwise it would carry over into the next raid in this dimension.
        Window w = WINDOWS.remove(raid.dimension());
        if (!ExfilCraftConfig.RAID_TELEMETRY_ENABLED.get()) {
            return;
        }
        if (w != null && !w.dwell.isEmpty()) {
            int[] o = RaidManager.originForPublic(data, map);
            // An arithmetic shift floors negative block coordinates to the same chunk index
            // ChunkPos uses (-1 >> 4 = -1), whereas dividing by 16 would give 0.
            int ocx = o[0] >> 4;
            int ocz = o[1] >> 4;
            long now = System.currentTimeMillis();
            String dim = raid.dimension().identifier().toString();

            // Summing the dwell values gives player-seconds. For example, 2 players for 10 samples
            // gives 20, and 20 / 10 is an average of 2.00.
            long playerSeconds = 0;
            for (int v : w.dwell.values()) {
                playerSeconds += v;
            }
            // Average concurrent players while the window had anyone in it.
            double avgPlayers = w.secondsSampled > 0 ? (double) playerSeconds / w.secondsSampled : 0.0;
            // Locale.ROOT keeps the decimal separator a dot, so the number stays valid JSON
            // regardless of the server locale.
            String avgStr = String.format(Locale.ROOT, "%.2f", avgPlayers);

            // Exploration histogram: sparse [relX, relZ, secondsSpent] triples, chunk-relative.
            int explored = w.dwell.size();
            // Map side in chunks, at least 1 so the percentage never divides by zero. For example,
            // mapSize 500 gives 31.25, which rounds to 31 and a total of 961 chunks.
            int side = Math.max(1, Math.round(map.mapSize() / 16.0f));
            // Widened to long before multiplying so a large side cannot overflow int.
            long total = (long) side * side;
            // How many chunk-columns the map contains and how much of it got touched.
            ExfilCraft.LOGGER.info(
                    "Raid exploration [{}]: {}/{} chunks ({}% of map), {} players (peak {}, avg {}) over {}s",
                    dim, explored, total,
                    String.format(Locale.ROOT, "%.1f", 100.0 * explored / total),
                    w.players.size(), w.peakPlayers, avgStr, w.secondsSampled);
            // The capacity assumes roughly 12 characters per [x,z,n] triple.
            StringBuilder ex = new StringBuilder(256 + explored * 12);
            ex.append("{\"type\":\"exploration\",\"time\":").append(now)
                    .append(",\"gameTime\":").append(raid.getGameTime())
                    .append(",\"dim\":\"").append(dim).append('"')
                    .append(",\"origin\":[").append(o[0]).append(',').append(o[1]).append(']')
                    .append(",\"mapSize\":").append(map.mapSize())
                    .append(",\"distinctPlayers\":").append(w.players.size())
                    .append(",\"peakPlayers\":").append(w.peakPlayers)
                    .append(",\"avgPlayers\":").append(avgStr)
                    .append(",\"playerSeconds\":").append(playerSeconds)
                    .append(",\"activeSeconds\":").append(w.secondsSampled)
                    .append(",\"chunks\":[");
            boolean first = true;
            for (var e : w.dwell.entrySet()) {
                if (!first) {
                    ex.append(',');
                }
                first = false;
                // Chunk coordinates are shifted to be relative to the origin chunk. For example,
                // origin block 1000 is chunk 62, so chunk 65 is written as 3.
                ex.append('[').append(ChunkPos.getX(e.getKey()) - ocx).append(',')
                        .append(ChunkPos.getZ(e.getKey()) - ocz).append(',').append(e.getValue()).append(']');
            }
            ex.append("]}");

            // Placement snapshot.
            StringBuilder pl = new StringBuilder(1024);
            pl.append("{\"type\":\"placements\",\"time\":").append(now)
                    .append(",\"gameTime\":").append(raid.getGameTime())
                    .append(",\"dim\":\"").append(dim).append('"')
                    .append(",\"origin\":[").append(o[0]).append(',').append(o[1]).append(']')
                    .append(",\"items\":[");
            // Placements appends into the same builder, so items appear in the order of the loops
            // below.
            Placements p = new Placements(pl, o[0], o[1]);
            // Bunkers carry their PvE state: "during" if cleared in this raid, "prior" if it was
            // defeated earlier, "none" otherwise.
            List<Bunker> bunkers = data.bunkers();
            for (int i = 0; i < bunkers.size(); i++) {
                Bunker b = bunkers.get(i);
                // "during" takes precedence over "prior". isDefeatedBunker is looked up by list
                // index, so it relies on the bunker list order.
                String cleared = data.isBunkerCleared(RaidData.bunkerKey(b.centerX(), b.centerZ()))
                        ? "during" : (data.isDefeatedBunker(i) ? "prior" : "none");
                // The tier is shifted down by one here. A tier of 0 would become -1, which omits
                // the tier field.
                p.add("bunker", b.centerX(), b.y(), b.centerZ(), b.tier() - 1, cleared);
            }
            for (WorldStructure s : data.worldStructures()) {
                p.add("world_structure", s.x(), s.y(), s.z(), s.tier() - 1);
            }
            for (RuinedPortal r : data.ruinedPortals()) {
                // A tier of -1 means the kind has no tier, and the field is left out.
                p.add("ruined_portal", r.x(), r.y(), r.z(), -1);
            }
            for (WorldSchematic s : data.worldSchematics()) {
                p.add(s.contested() ? "schematic_contested" : "schematic", s.x(), s.y(), s.z(), -1);
            }
            for (ScatterPoint s : data.scatterContainers()) {
                // Scatter tiers are written unshifted, unlike bunkers and world structures.
                p.add(s.barrel() ? "scatter_barrel" : "scatter_chest", s.x(), s.y(), s.z(), s.tier());
            }
            for (BuriedCache c : data.buriedCaches()) {
                p.add("buried_cache", c.x(), c.y(), c.z(), -1);
            }
            for (FlagStand f : data.flagStands()) {
                p.add("flag_stand", f.x(), f.y(), f.z(), -1);
            }
            for (Tunnel t : data.tunnels()) {
                p.add("tunnel", t.x(), t.y(), t.z(), -1);
            }
            for (RaidZone z : data.zones()) {
                p.add("extraction_zone", z.x(), z.y(), z.z(), -1);
            }
            for (Stronghold s : data.strongholds()) {
                p.add("stronghold", s.portal().getX(), s.portal().getY(), s.portal().getZ(), -1);
            }
            // Air drops are only written once their status reaches 2, at the landing column.
            for (AirDrop a : data.airDrops()) {
                if (a.status() >= 2) {
                    // Only the landing column is recorded, so y is always written as 0.
                    p.add("air_drop", a.landX(), 0, a.landZ(), a.tierIndex());
                }
            }
            pl.append("]}");

            // The two lines are appended under separate lock acquisitions, so another record could
            // land between them. Readers pair them by time.
            append(ex.toString());
            append(pl.toString());
        }
    }

    /** Builds the placement array with coordinates relative to the raid origin. */
    private static final class Placements {
        private final StringBuilder sb;
        private final int ox;
        private final int oz;
        private boolean first = true;

        Placements(StringBuilder sb, int ox, int oz) {
            this.sb = sb;
            this.ox = ox;
            this.oz = oz;
        }

        /**
         * This overload leaves out the cleared field.
         */
        void add(String kind, int x, int y, int z, int tier) {
            add(kind, x, y, z, tier, null);
        }

        void add(String kind, int x, int y, int z, int tier, String cleared) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            // x and z are made relative to the origin block, while y stays absolute.
            sb.append("{\"kind\":\"").append(kind).append("\",\"x\":").append(x - ox)
                    .append(",\"y\":").append(y).append(",\"z\":").append(z - oz);
            if (tier >= 0) {
                sb.append(",\"tier\":").append(tier);
            }
            if (cleared != null) {
                sb.append(",\"cleared\":\"").append(cleared).append('"');
            }
            sb.append('}');
        }
    }

    private static final Object FILE_LOCK = new Object();

    /** Append one JSONL line; failures are logged, never thrown (telemetry must not break a raid). */
    private static void append(String jsonLine) {
        // The path is resolved on every call, so the file is recreated if it is deleted between
        // raids.
        Path file = FMLPaths.GAMEDIR.get().resolve(FILE);
        // Each line is fully built first and appended under a lock, so two records can never
        // interleave mid-line.
        synchronized (FILE_LOCK) {
            try {
                // CREATE with APPEND creates the file if it is missing and otherwise adds to the
                // end. The line separator is the platform's own.
                Files.writeString(file, jsonLine + System.lineSeparator(), StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                // Only the exception text is logged, without a stack trace.
                ExfilCraft.LOGGER.warn("RaidTelemetry: failed to append to {}: {}", file, e.toString());
            }
        }
    }

    /** Drops any open window for a level without writing. */
    public static void clear(ServerLevel raid) {
        // Discards the window without writing anything, whatever the config says.
        WINDOWS.remove(raid.dimension());
    }
}
