package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.jspecify.annotations.Nullable;

/**
 * The Stronghold: a vanilla stronghold placed in a raid's overworld map. Its site is
 * chosen through {@link PlacementPicker} and persisted in {@link RaidData} as the forced
 * (non-{@link Stronghold#natural()}) entry; a placeholder record is kept when no structure
 * has been built yet, so {@link #recoverUnbuilt} can build it later.
 */
public final class StrongholdSite {

    /** Half-width of the 3x3 shaft opened above the portal. */
    private static final int WELL_HALF = 1;
    private static final int WELL_LINE = 1;
    /** How many blocks below the frame plane the shaft is cut. */
    private static final int WELL_DEPTH_BELOW = 4;
    /** Build-queue order for the stronghold rebuild. */
    private static final int ORDER_BASE = -3_000_000;
    /** Half-footprint handed to DemandBuilds. */
    private static final int DEMAND_HALF = 48;
    /** Rings of chunks searched for a valid start around the picked site. */
    private static final int START_SEARCH_RINGS = 4;

    private StrongholdSite() {}

    /**
     * Pick the stronghold's site through the placement picker and build it there,
     * recording the result (or a placeholder if nothing was built).
     */
    public static void generate(ServerLevel raid, RaidData data) {
        // When disabled, any forced record is dropped while natural entries are kept, so a site
        // planned earlier does not survive into this raid.
        if (!ExfilCraftConfig.STRONGHOLD_ENABLED.get()) { setForced(data, null); return; }
        // a stronghold is an overworld structure
        if (!isOverworld(raid)) return;
        // already planned this raid
        if (forced(data) != null) return;

        // Throws if no "overworld" map is registered; half is half the map's width in blocks.
        RaidMap map = RaidMapRegistry.get("overworld").orElseThrow();
        int half = map.mapSize() / 2;
        int[] o = origin(raid);
        // The search radius is the half-width less the demand footprint's half, e.g. mapSize 1024
        // gives 512 - 48 = 464; Math.max keeps it at least 1 on maps of 96 blocks or less.
        List<BlockPos> picks = PlacementPicker.place(raid, o[0], o[1],
                Math.max(1, half - DEMAND_HALF), 1, 1, new ArrayList<>());
        BlockPos site = siteOrFallback(picks, o, half);

        // The record is written only in the callback, after the deferred build; a null result
        // stores the same placeholder shape that plan() writes, so recoverUnbuilt can try again.
        build(raid, site, rec -> setForced(data,
                rec != null ? rec
                        : new Stronghold(site, site, List.of(), 0, false, false, false)));
    }

    /**
     * Pick the stronghold's site with the given surface finder and record it as a
     * placeholder; the structure itself is built later.
     */
    public static void plan(ServerLevel raid, RaidData data,
                            PlacementPicker.SurfaceFinder finder) {
        if (!ExfilCraftConfig.STRONGHOLD_ENABLED.get()) { setForced(data, null); return; }
        if (!isOverworld(raid)) return;
        RaidMap map = RaidMapRegistry.get("overworld").orElseThrow();
        int half = map.mapSize() / 2;
        int[] o = origin(raid);
        List<BlockPos> picks = PlacementPicker.place(raid, o[0], o[1],
                Math.max(1, half - DEMAND_HALF), 1, 1, new ArrayList<>(), finder);
        BlockPos site = siteOrFallback(picks, o, half);
        // Only the site is recorded here; recoverUnbuilt or rebuild does the building.
        setForced(data, new Stronghold(site, site, List.of(), 0, false, false, false));
    }

    /** A stronghold that was planned but never built is detected here and built. */
    public static void recoverUnbuilt(ServerLevel raid, RaidData data) {
        if (!isOverworld(raid)) return;
        Stronghold planned = forced(data);
        // Built records are left alone; only a placeholder triggers a build.
        if (planned != null && planned.isPlaceholder()) {
            ExfilCraft.LOGGER.info("Stronghold at {} was planned but never built (restart between plan and build?) \u2014 building it now", planned.site());
            DeferredWork.submit(raid, () -> rebuild(raid, data));
        }
    }

    /** Register a demand build that rebuilds the stronghold at its persisted site. */
    public static void submitRebuild(ServerLevel raid, RaidData data) {
        if (!isOverworld(raid)) return;
        Stronghold prev = forced(data);
        if (prev == null) return;
        // The footprint is centred on the stored site's x/z, 48 blocks each way, and ORDER_BASE is
        // passed through as the queue order.
        DemandBuilds.register(raid, data, "structure", prev.site().getX(), prev.site().getZ(),
                DEMAND_HALF, DEMAND_HALF, ORDER_BASE, () -> rebuild(raid, data));
    }

    /** Rebuild the stronghold at its persisted site — a fresh structure. */
    public static void rebuild(ServerLevel raid, RaidData data) {
        if (!isOverworld(raid)) return;
        Stronghold prev = forced(data);
        if (prev == null) return;
        // The build uses the persisted site, not the portal, so the structure lands near the same
        // chunk as the first build.
        build(raid, prev.site(), rec -> {
            if (rec != null) setForced(data, rec);
            // if a rebuild produces no valid structure, drop the stale claim
            else if (prev.claimed()) {
                ExfilCraft.LOGGER.warn("Stronghold rebuild produced no structure at {}; clearing stale claim", prev.site());
                setForced(data, prev.withClaimed(false));
            }
        });
    }

    /** Append each built stronghold's portal as a map POI marker. */
    public static void appendPois(RaidData data, int ox, int oz,
                                   List<RaidSnapshotPayload.PoiView> out) {
        if (!ExfilCraftConfig.STRONGHOLD_SHOW_ON_MAP.get()) return;
        for (Stronghold sh : data.strongholds()) {
            if (sh.isPlaceholder()) continue; // nothing built — nothing to mark
            // x/z are relative to the given origin and y is absolute; the colour is an opaque ARGB
            // value.
            out.add(new RaidSnapshotPayload.PoiView(
                    sh.portal().getX() - ox, sh.portal().getZ() - oz, sh.portal().getY(),
                    "Stronghold", 0xFFEAD24C));
        }
    }

    /**
     * The picker's site if it found one; otherwise a fallback a quarter-map off the
     * origin at y=64, logged as a warning.
     */
    private static BlockPos siteOrFallback(List<BlockPos> picks, int[] origin, int half) {
        // Only the first pick is used, since the picker was asked for a single site.
        if (!picks.isEmpty()) return picks.get(0);
        // For example, origin (0, 0) with mapSize 1024 gives half 512 and a fallback at (256, 64,
        // 256); build() uses only its chunk, so y matters only for the stored record.
        BlockPos at = new BlockPos(origin[0] + half / 2, 64, origin[1] + half / 2);
        ExfilCraft.LOGGER.warn("Stronghold: the placement picker found no site \u2014 falling back to {} so the raid still gets one", at);
        return at;
    }

    /**
     * A valid stronghold start at {@code cp}, or in the chunks ringed around it out to
     * {@link #START_SEARCH_RINGS}; null if none is valid.
     */
    private static @Nullable StructureStart findStart(ServerLevel raid, ChunkPos cp, Holder<Structure> holder,
                                                      Structure structure, ChunkGenerator gen,
                                                      RandomState randomState, long seed) {
        for (int ring = 0; ring <= START_SEARCH_RINGS; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Past ring 0 only the ring's border is visited, so each chunk is tried once:
                    // 81 chunks in a 9x9 square for 4 rings.
                    if (ring > 0 && Math.abs(dx) != ring && Math.abs(dz) != ring) continue;
                    ChunkPos at = new ChunkPos(cp.x() + dx, cp.z() + dz);
                    // The biome predicate accepts every biome, so only the structure's own checks
                    // decide whether a start is valid.
                    StructureStart start = structure.generate(holder, raid.dimension(),
                            raid.registryAccess(), gen, gen.getBiomeSource(), randomState,
                            raid.getStructureManager(), seed, at, 0, raid, b -> true);
                    if (start.isValid()) {
                        if (ring > 0) ExfilCraft.LOGGER.info("Stronghold: {} refused a start; using {} instead", cp, at);
                        return start;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Place a fresh stronghold near {@code site}'s chunk, then locate its portal frames,
     * cut the well above the portal and hand the resulting record (or null) to
     * {@code onDone}.
     */
    private static void build(ServerLevel raid, BlockPos site, Consumer<Stronghold> onDone) {
        ChunkPos cp = ChunkPos.containing(site);
        Holder<Structure> holder = raid.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE).getOrThrow(BuiltinStructures.STRONGHOLD);
        Structure structure = holder.value();
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        RandomState randomState = raid.getChunkSource().randomState();
        // Starts are seeded with the server overworld's seed, not with this level's.
        long seed = raid.getServer().overworld().getSeed();

        StructureStart start = findStart(raid, cp, holder, structure, gen, randomState, seed);
        if (start == null) {
            ExfilCraft.LOGGER.error("Stronghold: no valid start anywhere in the {}x{} chunks around {} \u2014 this raid has NO stronghold, which should be impossible. Check the generator.",
                    2 * START_SEARCH_RINGS + 1, 2 * START_SEARCH_RINGS + 1, cp);
            onDone.accept(null);
            return;
        }
        BoundingBox bb = start.getBoundingBox();

        // Decor is stripped before placement in the start's box, widened by one block on each
        // horizontal side and on top but not below.
        StructureGeometry.stripDecor(raid, new BoundingBox(bb.minX() - 1, bb.minY(), bb.minZ() - 1,
                bb.maxX() + 1, bb.maxY() + 1, bb.maxZ() + 1));

        // the continuation runs once the pieces are in the world, so frames are scanned as placed blocks
        StructureGeometry.placeStructureDeferred(raid, start, () -> {
            List<BlockPos> frames = scanFrames(raid, bb);
            // scanFrames returns at most 12 frames, so this catches any shortfall; the record
            // counts as built, but its portal stays at the site.
            if (frames.size() != 12) {
                ExfilCraft.LOGGER.warn("Stronghold at {}: expected 12 portal frames, found {} \u2014 no portal customization", cp, frames.size());
                onDone.accept(new Stronghold(site, site, List.of(), 0, false, true, false));
                return;
            }
            // portalCenter divides by 12, so it needs exactly 12 frames.
            BlockPos center = portalCenter(frames);

            int missing = 0; // 0 = vanilla random eyes are left as placed

            carveWell(raid, center);
            ExfilCraft.LOGGER.info("Stronghold placed; portal center {} ({})",
                    center, missing >= 1 ? missing + " eyes forced empty" : "vanilla random eyes");
            onDone.accept(new Stronghold(site, center, List.of(), missing, false, true, false));
        });
    }

    /** The portal's 12 frames, found in placed blocks. */
    static List<BlockPos> scanFrames(ServerLevel raid, BoundingBox bb) {
        List<BlockPos> frames = new ArrayList<>(12);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // y is the outer loop, so frames come out lowest layer first and the scan stops at the
        // 12th.
        for (int y = bb.minY(); y <= bb.maxY(); y++)
            for (int x = bb.minX(); x <= bb.maxX(); x++)
                for (int z = bb.minZ(); z <= bb.maxZ(); z++) {
                    m.set(x, y, z);
                    if (raid.getBlockState(m).is(Blocks.END_PORTAL_FRAME)) {
                        frames.add(m.immutable());
                        if (frames.size() == 12) return frames;
                    }
                }
        return frames;
    }

    /** The portal's centre: the rounded average of the 12 frames, at the first frame's y. */
    static BlockPos portalCenter(List<BlockPos> frames) {
        long sx = 0, sz = 0;
        int y = frames.get(0).getY();
        for (BlockPos f : frames) { sx += f.getX(); sz += f.getZ(); }
        // For example, frames on x = 100 and 104 (three each) plus three pairs on x = 101–103 sum
        // to 1224, and 1224 / 12 = 102 is the middle column.
        return new BlockPos((int) Math.round(sx / 12.0), y, (int) Math.round(sz / 12.0));
    }

    /** Force eyes empty on {@code missing} frames: a seed-stable pick, deterministic per position. */
    private static void prefillEyes(ServerLevel raid, List<BlockPos> frames, BlockPos center, int missing) {
        RandomSource rng = RaidRng.forPos(raid, -3335678366873096957L, center.getX(), center.getZ());
        int[] order = new int[12];
        for (int i = 0; i < 12; i++) order[i] = i;
        for (int i = 11; i > 0; i--) { // Fisher-Yates
            int j = rng.nextInt(i + 1);
            int t = order[i]; order[i] = order[j]; order[j] = t;
        }
        Set<Integer> empty = new HashSet<>();
        for (int i = 0; i < missing; i++) empty.add(order[i]);
        for (int k = 0; k < 12; k++) {
            BlockPos f = frames.get(k);
            raid.getChunk(f.getX() >> 4, f.getZ() >> 4);
            BlockState s = raid.getBlockState(f);
            if (s.is(Blocks.END_PORTAL_FRAME))
                raid.setBlockAndUpdate(f, s.setValue(EndPortalFrameBlock.HAS_EYE, !empty.contains(k)));
        }
    }

    /**
     * Open a 3x3 shaft from the portal's frame plane up to the surface, hollow the
     * area around and below the frames (stopping at lava), and line the shaft's outer
     * ring with stone bricks wherever it is air or fluid.
     */
    static void carveWell(ServerLevel raid, BlockPos center) {
        int x0 = center.getX();
        int z0 = center.getZ();
        int surfaceTop = raid.getHeight(Heightmap.Types.MOTION_BLOCKING, center.getX(), center.getZ());
        // Only a warning; the carve still runs.
        if (center.getY() >= surfaceTop) {
            ExfilCraft.LOGGER.warn("Stronghold well: portal center {} is at/above surface y={} \u2014 well may be shallow/absent",
                    center, surfaceTop);
        }
        // the shaft itself, up to one above each column's surface
        for (int dx = -WELL_HALF; dx <= WELL_HALF; dx++) {
            for (int dz = -WELL_HALF; dz <= WELL_HALF; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                raid.getChunk(x >> 4, z >> 4);
                // Height is read per column because the surface can differ across the 3x3.
                int top = raid.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                // Clears from the frame plane through one block above this column's heightmap
                // value.
                for (int y = center.getY(); y <= top + 1; y++) {
                    raid.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 291);
                }
            }
        }
        // the frame plane out to the ring, and the 3x3 below it down to the depth limit
        int lowest = center.getY();
        String stoppedBy = "depth limit";
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Ring cells lie in the 5x5 but outside the 3x3; they are cleared only at the
                // frame plane, while the 3x3 goes down WELL_DEPTH_BELOW (five layers in all).
                boolean ring = Math.abs(dx) > WELL_HALF || Math.abs(dz) > WELL_HALF;
                // For ring cells, the y == center condition ends the loop after one layer.
                for (int y = center.getY(); y >= center.getY() - WELL_DEPTH_BELOW && (!ring || y == center.getY()); y--) {
                    BlockPos p = new BlockPos(x0 + dx, y, z0 + dz);
                    raid.getChunk(p.getX() >> 4, p.getZ() >> 4);
                    BlockState cur = raid.getBlockState(p);
                    // Lava ends only this column, and the lava cell itself is kept; stoppedBy
                    // records that some column hit lava.
                    if (cur.getFluidState().is(FluidTags.LAVA)) {
                        stoppedBy = "lava";
                        break;
                    }
                    // Portal frames are kept in place.
                    if (cur.is(Blocks.END_PORTAL_FRAME)) break;
                    raid.setBlock(p, Blocks.AIR.defaultBlockState(), 291);
                    // lowest is the deepest cleared y and sets where the wall starts.
                    lowest = Math.min(lowest, y);
                }
            }
        }
        ExfilCraft.LOGGER.info("Stronghold well: frame plane y={}, shaft cut down to y={} ({})",
                center.getY(), lowest, stoppedBy);
        // wall the ring around the shaft
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Skips the inner 3x3, so 16 ring columns are walled.
                boolean inShaft = dx >= -WELL_HALF && dx <= WELL_HALF && dz >= -WELL_HALF && dz <= WELL_HALF;
                if (inShaft) continue;
                int x = x0 + dx;
                int z = z0 + dz;
                raid.getChunk(x >> 4, z >> 4);
                // Read after the clearing above, so the wall reaches this column's current
                // surface.
                int top = raid.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                for (int y = lowest; y <= top; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState cur = raid.getBlockState(p);
                    // Only air or fluid becomes brick; solid blocks already in the ring are kept.
                    if (cur.isAir() || !cur.getFluidState().isEmpty())
                        raid.setBlockAndUpdate(p, Blocks.STONE_BRICKS.defaultBlockState());
                }
            }
        }
    }

    /** The recorded forced stronghold, or null. */
    static @Nullable Stronghold forced(RaidData data) {
        // setForced keeps at most one non-natural entry, so the first one is the forced record.
        for (Stronghold sh : data.strongholds())
            if (!sh.natural()) return sh;
        return null;
    }

    /**
     * Swap the forced (non-natural) stronghold entry, leaving natural ones untouched —
     * keeps the list to at most one forced record.
     */
    static void setForced(RaidData data, @Nullable Stronghold rec) {
        // The forced record goes first, followed by the natural ones in their existing order.
        List<Stronghold> out = new ArrayList<>();
        if (rec != null) out.add(rec);
        for (Stronghold sh : data.strongholds()) if (sh.natural()) out.add(sh);
        data.setStrongholds(out);
    }

    /** Whether this raid level's map uses the overworld raid dimension type. */
    static boolean isOverworld(ServerLevel raid) {
        // A level with no registered map counts as not overworld.
        return mapFor(raid).map(m -> m.dimensionTypeKey().equals(ModDimensions.RAID_TYPE)).orElse(false);
    }

    /** This dimension's raid origin — see {@link RaidManager#effectiveOrigin}. */
    private static int[] origin(ServerLevel raid) {
        return RaidManager.effectiveOrigin(raid);
    }

    private static Optional<RaidMap> mapFor(ServerLevel raid) {
        // The map name is everything after the first slash of the dimension path, e.g. "a/b" looks
        // up "b"; a path with no slash has no map.
        String path = raid.dimension().identifier().getPath();
        int slash = path.indexOf('/');
        if (slash < 0) return Optional.empty();
        return RaidMapRegistry.get(path.substring(slash + 1));
    }
}
