package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * Builds a raid map's point-of-interest overlay from structure data: live structure starts in
 * loaded chunks, plus a generation-math sweep over the whole raid map.
 *
 * <p>The structure set is {@link com.renrito.exfilcraft.config.ExfilCraftConfig#VANILLA_STRUCTURE_SET}.
 * Structures without a dedicated label get a Title Case label from their registry path ({@link #label}).
 */
public final class PoiScanner {

    /**
     * Caps the live scan at 48 chunks each side of the drop chunk, so one call looks up at most 97
     * × 97 = 9409 chunks.
     */
    private static final int MAX_SCAN_RADIUS_CHUNKS = 48;
    /**
     * The same cap applies to the live list in collect and to the whole sweep output in sweepAll.
     */
    private static final int MAX_POIS = 64;

    private PoiScanner() {}

    /** Ruined-portal POIs found in loaded chunks around the drop, relative to
     * ({@code ox}, {@code oz}). Structure starts are de-duplicated by start chunk, and a portal is
     * pinned at the centroid of its obsidian frame unless that frame is buried below the surface. */
    public static List<RaidSnapshotPayload.PoiView> collect(ServerLevel raid, int ox, int oz) {
        Set<Identifier> wanted = wantedStructureIds();
        if (wanted.isEmpty()) return List.of();

        Registry<Structure> structures = raid.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        ServerChunkCache chunkSource = raid.getChunkSource();
        // Radius is half the map in chunks plus one for a partial edge chunk: mapSize 1000 gives
        // half 500, 500 >> 4 = 31, so 32 chunks. The 48 cap takes over from half 768 upward.
        int half = Math.max(0, RaidManager.mapForLevelPublic(raid).mapSize() / 2);
        int radiusChunks = Math.min((half >> 4) + 1, MAX_SCAN_RADIUS_CHUNKS);
        // An arithmetic shift floors, so negative block coordinates map to the right chunk: x = -1
        // falls in chunk -1, not 0.
        int centerChunkX = ox >> 4;
        int centerChunkZ = oz >> 4;

        List<RaidSnapshotPayload.PoiView> out = new ArrayList<>();
        Set<Long> seenStartChunks = new HashSet<>();
        boolean truncated = false;
        scan:
        for (int dx = -radiusChunks; dx <= radiusChunks; dx++) {
            for (int dz = -radiusChunks; dz <= radiusChunks; dz++) {
                // getChunkNow only returns chunks that are already loaded, so this scan never
                // loads or generates terrain. Unloaded chunks are skipped.
                LevelChunk chunk = chunkSource.getChunkNow(centerChunkX + dx, centerChunkZ + dz);
                if (chunk == null) continue;
                Map<Structure, StructureStart> starts = chunk.getAllStarts();
                if (starts.isEmpty()) continue;
                for (Map.Entry<Structure, StructureStart> e : starts.entrySet()) {
                    StructureStart start = e.getValue();
                    if (start == null || !start.isValid()) continue;
                    Identifier id = structures.getKey(e.getKey());
                    if (id == null || !wanted.contains(id) || !id.getPath().startsWith("ruined_portal")) continue;
                    // The key is the start's own chunk, so a start seen from more than one chunk
                    // is counted once.
                    long startKey = start.getChunkPos().pack();
                    if (!seenStartChunks.add(startKey)) continue;
                    // The cap is checked after de-duplication, so a repeated start never marks the
                    // list as truncated. Reaching the cap ends all three loops.
                    if (out.size() >= MAX_POIS) { truncated = true; break scan; }
                    String path = id.getPath();
                    BoundingBox bb = start.getBoundingBox();
                    if (path.startsWith("ruined_portal")) {
                        BlockPos frame = ruinedPortalFrame(raid, chunkSource, startKey, bb);
                        if (frame == null) continue;   // no frame in the loaded part yet; no guessed pin
                        LevelChunk fc = chunkSource.getChunkNow(frame.getX() >> 4, frame.getZ() >> 4);
                        // When the frame's chunk is not loaded, the surface falls back to the
                        // frame's own Y, so the buried check below always passes.
                        int surf = fc != null
                                ? fc.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, frame.getX(), frame.getZ())
                                : frame.getY();
                        // Frames more than 6 blocks under the surface get no pin: with a surface
                        // of 70, frames at y 64 and above are kept.
                        if (frame.getY() < surf - 6) continue;   // buried portal: no above-ground pin
                        out.add(new RaidSnapshotPayload.PoiView(
                                frame.getX() - ox, frame.getZ() - oz, frame.getY(),
                                RUINED_PORTAL_LABEL, 0xFFDC2659));
                        continue;
                    }
                    BlockPos c = bb.getCenter();
                    boolean outpost = path.equals("pillager_outpost");
                    String poiLabel = outpost ? "Tower" : label(id);
                    int poiColor = outpost ? 0xFFE0A020 : 0xFFEAD24C;
                    out.add(new RaidSnapshotPayload.PoiView(c.getX() - ox, c.getZ() - oz, c.getY(), poiLabel, poiColor));
                }
            }
        }
        if (truncated) ExfilCraft.LOGGER.debug("PoiScanner: hit POI cap ({}) in {} — extra structure POIs omitted",
                MAX_POIS, raid.dimension().identifier());
        return out;
    }

    // ---- Swept structure POIs: generation math over the configured structure list, using the
    // vanilla structure placement and locate API.

    /** A structure POI discovered by the whole-map sweep, in world coordinates. */
    public record Swept(BlockPos pos, String label, int color) {}

    /** Sweep cache keyed by raid dimension, the raid's reset salt and the sweep origin. */
    private static final java.util.Map<String, List<Swept>> SWEEP_CACHE =
            new java.util.concurrent.ConcurrentHashMap<>();
    public static final String FORTRESS_LABEL = "Nether Fortress";
    public static final int FORTRESS_POI_COLOR = 0xFF9E3B3B;   // dark red, fortress signature
    private static final int FORTRESS_MAX = 32;

    /** Sweep every configured structure across the raid map, cached per dimension, reset salt
     * and origin so the sweep only runs on a cold cache. */
    public static List<Swept> sweptFor(ServerLevel raid, RaidData data, int ox, int oz, int mapSize) {
        // The reset salt is part of the key, so a reset raid never reuses the previous sweep. The
        // origin is in the key because the swept square depends on it.
        String key = raid.dimension().identifier() + "#" + data.resetSalt() + "#" + ox + "," + oz;
        // computeIfAbsent runs the sweep only when the key is absent. Results stay until
        // clearSweepCache removes them.
        return SWEEP_CACHE.computeIfAbsent(key, k -> {
            List<Swept> found = sweepAll(raid, ox, oz, mapSize);
            ExfilCraft.LOGGER.info("PoiScanner: swept {} from the seed -> {} structure POI(s)",
                    raid.dimension().identifier(), found.size());
            return found;
        });
    }

    /** Drop every cached sweep of this raid dimension. */
    public static void clearSweepCache(ServerLevel raid) {
        // The trailing '#' keeps this dimension's prefix from also matching another dimension
        // whose id merely starts with the same text.
        String prefix = raid.dimension().identifier() + "#";
        SWEEP_CACHE.keySet().removeIf(k -> k.startsWith(prefix));
        RUINED_FRAME.keySet().removeIf(k -> k.startsWith(prefix));
    }

    /** Appends swept POIs to the live list; a swept ruined portal is skipped when a live ruined
     * portal marker already sits nearby, so each portal gets one marker. */
    public static void appendSweptPois(ServerLevel raid, RaidData data, int ox, int oz,
            List<RaidSnapshotPayload.PoiView> out) {
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        // The sweep always uses the map's own origin, so its cache key does not change with ox/oz.
        // Only the emitted positions are made relative to ox/oz.
        int[] o = RaidManager.originForPublic(data, map);
        for (Swept s : sweptFor(raid, data, o[0], o[1], map.mapSize())) {
            // Only ruined portals are checked against live markers. Other swept structures are
            // always appended.
            if (RUINED_PORTAL_LABEL.equals(s.label()) && confirmedNearby(out, s, ox, oz)) continue;
            out.add(new RaidSnapshotPayload.PoiView(
                    s.pos().getX() - ox, s.pos().getZ() - oz, s.pos().getY(), s.label(), s.color()));
        }
    }

    private static boolean confirmedNearby(List<RaidSnapshotPayload.PoiView> out, Swept s, int ox, int oz) {
        int sx = s.pos().getX() - ox, sz = s.pos().getZ() - oz;
        for (RaidSnapshotPayload.PoiView p : out) {
            if (!p.label().equals(s.label())) continue;
            // The deltas are widened to long before squaring so large offsets cannot overflow. A
            // match is within 48 blocks, compared as 2304.
            long dx = p.x() - sx, dz = p.z() - sz;
            if (dx * dx + dz * dz <= 48L * 48L) return true;
        }
        return false;
    }

    /** World positions of the swept Nether Fortresses. */
    public static List<BlockPos> fortressesFor(ServerLevel raid, RaidData data, int ox, int oz, int mapSize) {
        List<BlockPos> out = new ArrayList<>();
        for (Swept s : sweptFor(raid, data, ox, oz, mapSize)) {
            if (FORTRESS_LABEL.equals(s.label())) out.add(s.pos());
        }
        return out;
    }

    /** The whole-map sweep: walk each configured structure's placements over the square of
     * half-size {@code max(16, mapSize / 2)} around the origin. */
    private static List<Swept> sweepAll(ServerLevel raid, int ox, int oz, int mapSize) {
        Registry<Structure> registry = raid.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        ChunkGeneratorStructureState state = raid.getChunkSource().getGeneratorState();
        // The floor of 16 keeps a zero or tiny mapSize sweeping a square at least 33 blocks wide.
        int half = Math.max(16, mapSize / 2);
        List<Swept> out = new ArrayList<>();
        for (Identifier id : sweptStructureIds()) {
            // Together with the check inside sweepStructure, this keeps the sweep from exceeding
            // MAX_POIS entries.
            if (out.size() >= MAX_POIS) break;
            Structure structure = registry.getValue(id);
            if (structure == null) continue;   // not present in the registry
            sweepStructure(raid, registry.wrapAsHolder(structure), id, state, ox, oz, half, out);
        }
        return out;
    }

    /** Sweep one structure over the square: for every random-spread cell whose structure chunk
     * lies inside the square, ask the generator for the nearest instance
     * ({@code findNearestMapStructure}) and record it once per resolved chunk. */
    private static void sweepStructure(ServerLevel raid, Holder<Structure> holder, Identifier id,
            ChunkGeneratorStructureState state, int ox, int oz, int half, List<Swept> out) {
        HolderSet<Structure> wanted = HolderSet.direct(holder);
        String path = id.getPath();
        boolean outpost = path.equals("pillager_outpost");
        boolean fortress = path.equals("fortress");
        boolean portal = path.startsWith("ruined_portal");
        String label = outpost ? "Tower" : fortress ? FORTRESS_LABEL
                : portal ? RUINED_PORTAL_LABEL : label(id);
        int color = outpost ? 0xFFE0A020 : fortress ? FORTRESS_POI_COLOR
                : portal ? 0xFFDC2659 : 0xFFEAD24C;                     // Pillager Outpost / POI default
        java.util.Set<Long> seen = new java.util.HashSet<>();
        for (StructurePlacement placement : state.getPlacementsForStructure(holder)) {
            // Only random-spread placements can be walked cell by cell. Structures placed any
            // other way add nothing to the sweep.
            if (!(placement instanceof RandomSpreadStructurePlacement spread)) continue;
            // Clamped to 1 so the floorDiv below never divides by zero.
            int spacing = Math.max(1, spread.spacing());
            // floorDiv of the chunk coordinate by the spacing gives the cell index, also for
            // negatives: block -1 is chunk -1, and with spacing 32 that is cell -1, chunks -32 to
            // -1.
            int cellLoX = Math.floorDiv((ox - half) >> 4, spacing);
            int cellHiX = Math.floorDiv((ox + half) >> 4, spacing);
            int cellLoZ = Math.floorDiv((oz - half) >> 4, spacing);
            int cellHiZ = Math.floorDiv((oz + half) >> 4, spacing);
            for (int cx = cellLoX; cx <= cellHiX; cx++) {
                for (int cz = cellLoZ; cz <= cellHiZ; cz++) {
                    if (out.size() >= MAX_POIS) return;
                    // Cell (cx, cz) begins at chunk (cx·spacing, cz·spacing). The placement
                    // derives the candidate chunk inside that cell from the level seed.
                    ChunkPos cp = spread.getPotentialStructureChunk(
                            state.getLevelSeed(), cx * spacing, cz * spacing);
                    // A candidate chunk that fails the placement's own check holds no structure
                    // and is skipped.
                    if (!spread.isStructureChunk(state, cp.x(), cp.z())) continue;
                    BlockPos anchor = chunkAnchor(cp, 64);         // chunk middle at y 64
                    // Only cells whose anchor lies inside the raid square.
                    if (java.lang.Math.abs(anchor.getX() - ox) > half
                            || java.lang.Math.abs(anchor.getZ() - oz) > half) continue;
                    // The false flag keeps chunks that already hold a generated structure in the
                    // search.
                    Pair<BlockPos, Holder<Structure>> hit = raid.getChunkSource().getGenerator()
                            .findNearestMapStructure(raid, wanted, anchor, 0, false);
                    if (hit == null) continue;   // no instance found for this cell
                    // The hit is snapped to the middle of its chunk, keeping the hit's Y.
                    // Different cells resolving to the same structure then share one column.
                    BlockPos at = chunkAnchor(ChunkPos.containing(hit.getFirst()),
                            hit.getFirst().getY());
                    // De-duplicate by resolved column.
                    if (seen.add(new BlockPos(at.getX(), 0, at.getZ()).asLong()))
                        out.add(new Swept(at, label, color));
                }
            }
        }
    }

    /** Chunk-middle x/z at the given y. */
    private static BlockPos chunkAnchor(ChunkPos cp, int y) {
        return new BlockPos(cp.getMiddleBlockX(), y, cp.getMiddleBlockZ());
    }

    /** The structure ids the sweep covers (currently the configured structure set). */
    private static Set<Identifier> sweptStructureIds() {
        return wantedStructureIds();
    }

    private static final Map<String, BlockPos> RUINED_FRAME = new ConcurrentHashMap<>();
    private static final int FRAME_CACHE_CAP = 512;
    private static final int RUINED_PORTAL_MERGE = 48;
    public static final String RUINED_PORTAL_LABEL = "Ruined Portal";

    /** Portal frame position as the centroid of {@code bb}'s obsidian and crying obsidian blocks,
     * measured over loaded chunks only and cached per structure start. */
    private static BlockPos ruinedPortalFrame(ServerLevel raid, ServerChunkCache cs, long startKey, BoundingBox bb) {
        String cacheKey = raid.dimension().identifier() + "#" + startKey + "#" + bb.minX() + "," + bb.minY() + ","
                + bb.minZ() + "," + bb.maxX() + "," + bb.maxY() + "," + bb.maxZ();
        BlockPos cached = RUINED_FRAME.get(cacheKey);
        if (cached != null) return cached;
        // Coordinates are summed in long because a large bounding box can hold many frame blocks.
        long sx = 0, sy = 0, sz = 0;
        int n = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = bb.minX(); x <= bb.maxX(); x++)
            for (int z = bb.minZ(); z <= bb.maxZ(); z++) {
                // Unloaded columns are skipped, so the centroid covers only the loaded part. Once
                // cached, it is not refined as more chunks load.
                if (cs.getChunkNow(x >> 4, z >> 4) == null) continue;
                for (int y = bb.minY(); y <= bb.maxY(); y++) {
                    BlockState s = raid.getBlockState(m.set(x, y, z));
                    if (s.is(Blocks.OBSIDIAN)
                            || s.is(Blocks.CRYING_OBSIDIAN)) {
                        sx += x; sy += y; sz += z; n++;
                    }
                }
            }
        if (n == 0) return null;   // no frame in the loaded part
        // Integer division truncates toward zero, so negative sums round up: a sum of -7 over 2
        // blocks gives -3.
        BlockPos frame = new BlockPos((int) (sx / n), (int) (sy / n), (int) (sz / n));
        // At 512 entries the whole cache is dropped instead of evicting single entries. Later
        // lookups recompute.
        if (RUINED_FRAME.size() >= FRAME_CACHE_CAP) RUINED_FRAME.clear();   // bounded cache, rebuilt on demand
        RUINED_FRAME.put(cacheKey, frame);
        return frame;
    }

    private static Set<Identifier> wantedStructureIds() {
        Set<Identifier> set = new HashSet<>();
        for (String s : ExfilCraftConfig.VANILLA_STRUCTURE_SET.get()) {
            // Entries that fail to parse are dropped without notice. An empty result makes collect
            // return nothing.
            Identifier id = Identifier.tryParse(s);
            if (id != null) set.add(id);
        }
        return set;
    }

    /**
     * POI display label for a structure id: the registry path in Title Case, at most 64 characters.
     */
    private static String label(Identifier id) {
        // "ruined_portal_desert" becomes "Ruined Portal Desert". Empty pieces from doubled or edge
        // underscores are skipped.
        String[] words = id.getPath().split("_");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        String label = sb.toString();
        return label.length() > 64 ? label.substring(0, 64) : label;
    }
}
