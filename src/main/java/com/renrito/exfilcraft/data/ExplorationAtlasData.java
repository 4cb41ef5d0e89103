package com.renrito.exfilcraft.data;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-player exploration atlas: for each player, a map from packed chunk position
 * ({@link ChunkPos#asLong}) to the color that chunk is charted with. Only chunks inside
 * the configured outer box are charted. Stored once, in the overworld's data storage.
 */
public final class ExplorationAtlasData extends SavedData {
    private static final String ID = "exfilcraft_atlas";

    /** The phoenix-marker tint. Its top byte is 0xFE, not 0xFF, so
     *  {@link #isTaggedColor} is true for it. */
    public static final int PHOENIX_COLOR = 0xFED32F2F;

    /** True when the top (alpha) byte of {@code argb} is anything other than 0xFF. */
    public static boolean isTaggedColor(int argb) {
        // The unsigned shift matters here. With a signed shift, 0xFF… would give -1 and never
        // equal 0xFF. For example, 0xFED32F2F gives 0xFE, which is tagged, and 0xFF112233 gives
        // 0xFF, which is not.
        return (argb >>> 24) != 0xFF;
    }

    /** Serialized form of one player's chart: parallel lists of packed chunk positions
     *  and their colors. */
    private record Chart(List<Long> chunks, List<Integer> colors) {
        static final Codec<Chart> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.listOf().fieldOf("chunks").forGetter(Chart::chunks),
                Codec.INT.listOf().fieldOf("colors").forGetter(Chart::colors)
        ).apply(i, Chart::new));
    }

    private static final Codec<ExplorationAtlasData> CODEC = Codec.unboundedMap(UUIDUtil.STRING_CODEC, Chart.CODEC)
            .xmap(ExplorationAtlasData::fromMap, ExplorationAtlasData::toMap);

    private static final SavedDataType<ExplorationAtlasData> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace(ID),
            ExplorationAtlasData::new,
            CODEC,
            DataFixTypes.LEVEL);

    private final Map<UUID, Long2IntOpenHashMap> charts = new HashMap<>();

    public ExplorationAtlasData() {}

    private static ExplorationAtlasData fromMap(Map<UUID, Chart> m) {
        Map<UUID, Long2IntOpenHashMap> out = new HashMap<>();
        m.forEach((u, chart) -> {
            Long2IntOpenHashMap map = new Long2IntOpenHashMap(chart.chunks().size());
            // If the two lists differ in length, the extra entries on the longer one are dropped.
            // If a chunk appears twice, its later color wins.
            int n = Math.min(chart.chunks().size(), chart.colors().size());
            for (int i = 0; i < n; i++) map.put(chart.chunks().get(i), chart.colors().get(i));
            out.put(u, map);
        });
        return new ExplorationAtlasData(out);
    }

    private Map<UUID, Chart> toMap() {
        Map<UUID, Chart> out = new HashMap<>();
        charts.forEach((u, map) -> {
            List<Long> chunks = new ArrayList<>(map.size());
            List<Integer> colors = new ArrayList<>(map.size());
            // The chunk and color are appended together, so index i of both lists always describes
            // the same chunk.
            for (Long2IntMap.Entry e : map.long2IntEntrySet()) {
                chunks.add(e.getLongKey());
                colors.add(e.getIntValue());
            }
            out.put(u, new Chart(chunks, colors));
        });
        return out;
    }

    private ExplorationAtlasData(Map<UUID, Long2IntOpenHashMap> charts) {
        this.charts.putAll(charts);
    }

    public static ExplorationAtlasData get(MinecraftServer server) {
        // This always uses the overworld's storage, so one atlas serves every dimension.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public int count(UUID player) {
        Long2IntOpenHashMap m = charts.get(player);
        return m == null ? 0 : m.size();
    }

    /** True if the player's chart holds any color for this chunk. */
    public boolean isLocked(UUID player, long packedChunk) {
        Long2IntOpenHashMap m = charts.get(player);
        return m != null && m.containsKey(packedChunk);
    }

    /** Independent copy of one player's chart; empty when the player has none. */
    public Long2IntMap snapshot(UUID player) {
        Long2IntOpenHashMap m = charts.get(player);
        // This returns a copy, so changes by the caller never reach the stored chart. A player
        // with no chart gets a fresh empty map, and nothing is inserted.
        return m == null ? new Long2IntOpenHashMap() : new Long2IntOpenHashMap(m);
    }

    /** Overwrite the color of every chunk in {@code packedChunks} (paired with
     *  {@code colors}) that is already present in the player's chart. Returns how many
     *  chunks actually changed color (0 when the player has no chart, or every one
     *  already had its new color). */
    public int recolor(UUID player, long[] packedChunks, int[] colors) {
        Long2IntOpenHashMap map = charts.get(player);
        if (map == null) return 0;
        int changed = 0;
        // If the arrays differ in length, the extra entries are ignored.
        int n = Math.min(packedChunks.length, colors.length);
        for (int i = 0; i < n; i++) {
            // This only recolors chunks that are already charted; it never adds a chunk.
            if (map.containsKey(packedChunks[i]) && map.get(packedChunks[i]) != colors[i]) { map.put(packedChunks[i], colors[i]); changed++; }
        }
        if (changed > 0) setDirty();
        return changed;
    }

    /** Lock-on discovery: add every outer-box-bounded chunk in `packedChunks` (parallel with
     *  `colors`) that is not yet charted, with its paired color. Chunks outside the outer box
     *  and already charted chunks are left alone. Returns how many chunks were newly added. */
    public int lockIn(UUID player, long[] packedChunks, int[] colors) {
        // An empty chart can still be created for the player when every chunk lies outside the box
        // or {@code colors} is empty.
        if (packedChunks.length == 0) return 0;
        Long2IntOpenHashMap map = charts.computeIfAbsent(player, u -> new Long2IntOpenHashMap());
        int added = 0;
        int n = Math.min(packedChunks.length, colors.length);
        for (int i = 0; i < n; i++) {
            // A charted chunk keeps its first color; use recolor to change it.
            if (!inOuterBox(packedChunks[i])) continue;
            if (!map.containsKey(packedChunks[i])) { map.put(packedChunks[i], colors[i]); added++; }
        }
        if (added > 0) setDirty();
        return added;
    }

    /** Independent copy of every player's chart. */
    public Map<UUID, Long2IntOpenHashMap> snapshotAll() {
        Map<UUID, Long2IntOpenHashMap> out = new HashMap<>(charts.size());
        charts.forEach((u, m) -> out.put(u, new Long2IntOpenHashMap(m)));
        return out;
    }

    /** True when {@code packedChunk} lies inside the outer box: with half = boxSize / 16 / 2
     *  (integer division), chunk coordinates in [-half, half). */
    public static boolean inOuterBox(long packedChunk) {
        // The config is read on every call. For example, a size of 1000 gives 1000/16 = 62, then
        // /2 = 31, so chunks -31..30 are inside. A size of 512 gives 16, so chunks -16..15 are
        // inside.
        int half = ExfilCraftConfig.RAID_OUTER_BOX_SIZE.get() / 16 / 2;
        int cx = ChunkPos.getX(packedChunk);
        int cz = ChunkPos.getZ(packedChunk);
        return cx >= -half && cx < half && cz >= -half && cz < half;
    }

}
