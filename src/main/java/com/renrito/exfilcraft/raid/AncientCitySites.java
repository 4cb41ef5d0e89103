package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.DeepDarkRewardChestBlockEntity;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.DeepDarkStructures;
import com.renrito.exfilcraft.mixin.JigsawStructureAccessor;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

/**
 * Plans and finalizes the ancient cities of a Deep Dark raid: an optional giant
 * centre city at the raid origin, a world border that wraps every planned city,
 * and a single Deep Dark reward cache in the centre city.
 *
 * Planning only computes structure starts; the finalization work is submitted
 * through {@link DeferredWork}.
 */
public final class AncientCitySites {

    private AncientCitySites() {}

    /** A planned city: its anchor chunk, plan-time bounding box, whether it is a
     *  forced top-up, and the top-up's structure start (null otherwise). */
    private record CityPlan(ChunkPos anchor, BoundingBox bbox, boolean forced,
                            StructureStart start) {}

    /** key → cities planned for that raid dimension. */
    private static final Map<String, List<CityPlan>> PLANNED = new ConcurrentHashMap<>();

    /** keys whose build is already submitted, so plan + build-submit run
     *  exactly once per raid. */
    private static final Set<String> BUILDING = ConcurrentHashMap.newKeySet();
    private static final Set<String> GENERATED = ConcurrentHashMap.newKeySet();
    /** key → border half-extent computed by {@link #plan}. */
    private static final Map<String, Integer> BORDER_HALF = new ConcurrentHashMap<>();

    private static final int CACHE_MIN_PORTAL_GAP = 48;
    private static final int CACHE_EDGE_INSET = 24;
    private static final int CACHE_TRIES = 128;

    /**
     * Minimum spacing between exit floors, and the smallest ring radius that is still searched.
     */
    private static final int EXIT_MIN_GAP = 12;
    /**
     * Radius of the first and widest search ring, which shrinks by 8 each step.
     */
    private static final int EXIT_RING_START = 128;
    /**
     * Exit floors must keep this many blocks inside the world border on every side.
     */
    private static final int EXIT_FRAME_MARGIN = 6;

    /** Minimum spacing (blocks) between top-up anchors, also the floor for the
     *  top-up grid spacing. */
    private static final int CITY_MIN_SEP = 288;

    // ---------------------------------------------------------------------

    /** Drop all per-raid city state. */
    public static void clearSessionState() {
        PLANNED.clear();
        BUILDING.clear();
        GENERATED.clear();
        BORDER_HALF.clear();
    }

    public static boolean isGuaranteed(ServerLevel raid) {
        // True only once finalizeCities has run to the end for this dimension.
        return GENERATED.contains(raid.dimension().identifier().toString());
    }

    public static void onReset(ServerLevel raid) {
        String key = raid.dimension().identifier().toString();
        // After removal, the next buildDeferred plans and submits again for this dimension.
        PLANNED.remove(key); BUILDING.remove(key); GENERATED.remove(key); BORDER_HALF.remove(key);
    }

    /** Deep Dark border half-extent: the largest of the default, this session's
     *  planned value and the persisted value. */
    public static int borderHalfFor(ServerLevel raid, int defaultHalf) {
        String key = raid.dimension().identifier().toString();
        // A missing session value counts as 0, so the persisted value or the default decides.
        int session = BORDER_HALF.getOrDefault(key, 0);
        int persisted = RaidData.get(raid).deepDarkBorderHalf();
        return Math.max(defaultHalf, Math.max(session, persisted));
    }

    // ---------------------------------------------------------------------

    /**
     * Plans the raid's cities from structure starts only, without placing
     * blocks: the centre city (if enabled), natural cities and forced top-ups.
     * Records the plans and the resulting border half-extent.
     */
    public static void plan(ServerLevel raid, RaidData data) {
        RaidMap map = mapFor(raid);
        // Only Deep Dark raid maps get cities. Other maps leave all state untouched.
        if (map == null || !map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) return;
        String key = raid.dimension().identifier().toString();
        int[] o = RaidManager.effectiveOrigin(raid);
        int half = map.mapSize() / 2;
        int borderHalf = half;
        List<CityPlan> plans = new ArrayList<>();

        // Centre city at the origin chunk.
        if (ExfilCraftConfig.DEEP_DARK_CENTER_CITY.get()) {
            // >> 4 floors toward negative infinity, so negative origins map to the correct chunk.
            ChunkPos cc = new ChunkPos(o[0] >> 4, o[1] >> 4);
            StructureStart s = startAtHolder(raid, cc,
                    centerCityHolder(raid));
            if (s != null && s.isValid()) {
                BoundingBox bb = s.getBoundingBox();
                plans.add(new CityPlan(cc, bb, false, null));
                borderHalf = Math.max(borderHalf, cityReach(o, bb));
            } else {
                ExfilCraft.LOGGER.warn("AncientCitySites: center ancient city "
                        + "failed to plan at origin ({},{})", o[0], o[1]);
            }
        }
        // centerForced holds the number of centre plans, 0 or 1, which is taken as the offset for
        // the natural count.
        int centerForced = plans.size();

        // Natural cities that don't sit on an already planned one.
        for (BoundingBox bb : naturalCitiesInArea(raid, o[0], o[1], half)) {
            // A natural city whose centre is within 256 blocks on both axes of an already planned
            // city's centre is skipped.
            if (overlapsAny(bb, bboxesOf(plans))) continue;
            plans.add(new CityPlan(centerChunk(bb), bb, false, null));
            borderHalf = Math.max(borderHalf, cityReach(o, bb));
        }
        int naturalCount = plans.size() - centerForced;

        // Forced top-ups are currently disabled (need is 0).
        int need = 0;
        int forcedTopUps = 0;
        for (ChunkPos cp : pickTopUpAnchors(raid, o, half,
                bboxesOf(plans), need)) {
            // The break stops before the two extra anchors that pickTopUpAnchors returns beyond
            // need.
            if (forcedTopUps >= need) break;
            StructureStart s = startAt(raid, cp);
            if (s != null && s.isValid()) {
                BoundingBox bb = s.getBoundingBox();
                plans.add(new CityPlan(cp, bb, true, s));
                borderHalf = Math.max(borderHalf, cityReach(o, bb));
                forcedTopUps++;
            }
        }

        PLANNED.put(key, plans);
        BORDER_HALF.put(key, borderHalf);
        // The border is also persisted, so borderHalfFor can still return it after session state
        // is cleared.
        data.setDeepDarkBorderHalf(borderHalf);
        ExfilCraft.LOGGER.info("AncientCitySites: planned {} natural + {} "
                + "centre + {} forced ancient city(ies); border half {} "
                + "(off-tick, no chunk gen)", naturalCount, centerForced,
                forcedTopUps, borderHalf);
    }

    /**
     * The chunks covered by the planned cities' bounding boxes. Returns the
     * empty list when nothing was planned.
     */
    public static List<ChunkPos> plannedFootprintChunks(ServerLevel raid) {
        RaidMap map = mapFor(raid);
        if (map == null || !map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) return List.of();
        List<CityPlan> plans = PLANNED.get(raid.dimension().identifier().toString());
        if (plans == null) return List.of();
        List<ChunkPos> out = new ArrayList<>();
        for (CityPlan cp : plans) {
            BoundingBox bb = cp.bbox();
            // Inclusive chunk ranges. Cities whose footprints share chunks add those chunks more
            // than once.
            for (int cx = bb.minX() >> 4; cx <= bb.maxX() >> 4; cx++)
                for (int cz = bb.minZ() >> 4; cz <= bb.maxZ() >> 4; cz++) out.add(new ChunkPos(cx, cz));
        }
        return out;
    }

    /** Adds a PORTAL ticket around each planned city's footprint so its chunks
     *  get loaded. */
    public static void warmFootprints(ServerLevel raid) {
        RaidMap map = mapFor(raid);
        if (map == null || !map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) return;
        List<CityPlan> plans = PLANNED.get(raid.dimension().identifier().toString());
        if (plans == null) return;
        for (CityPlan cp : plans) {
            BoundingBox bb = cp.bbox();
            ChunkPos center = centerChunk(bb);
            // Half the larger chunk span plus one. Example: x 0..200 covers chunks 0..12, so r =
            // 12/2 + 1 = 7. Each call adds another ticket.
            int r = Math.max((bb.maxX() >> 4) - (bb.minX() >> 4), (bb.maxZ() >> 4) - (bb.minZ() >> 4)) / 2 + 1;
            raid.getChunkSource().addTicketWithRadius(TicketType.PORTAL, center, r);
        }
    }

    /**
     * Plans if needed and, the first time per raid, submits the city
     * finalization to {@link DeferredWork}.
     */
    public static void buildDeferred(ServerLevel raid, RaidData data) {
        RaidMap map = mapFor(raid);
        if (map == null || !map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) return;
        String key = raid.dimension().identifier().toString();
        // BUILDING.add returns false when the key is already present, so planning and submission
        // happen at most once per raid until onReset or clearSessionState removes the key.
        if (!BUILDING.add(key)) return;                       // already submitted this raid
        // plan can return without recording anything; finalizeCities then works with an empty city
        // list and the map's default border.
        if (PLANNED.get(key) == null) plan(raid, data);
        DeferredWork.submit(raid, () -> finalizeCities(raid, data));
    }

    /** Places the centre-city portal, scatters litter around the cities, places
     *  the reward cache and applies the final border. */
    private static void finalizeCities(ServerLevel raid, RaidData data) {
        RaidMap map = mapFor(raid);
        if (map == null || !map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) return;
        String key = raid.dimension().identifier().toString();

        List<CityPlan> plans = PLANNED.getOrDefault(key, List.of());
        List<BoundingBox> cities = bboxesOf(plans);
        int[] o = RaidManager.effectiveOrigin(raid);

        StructureStart centerStart = null;
        ChunkPos originChunk = new ChunkPos(o[0] >> 4, o[1] >> 4);
        Holder<Structure> gh = DeepDarkStructures.giantHolder();
        if (gh != null) {
            // This reads the start stored in the origin chunk for the giant holder's structure,
            // loading the chunk if needed. centerStart stays null when there is no holder or no
            // such start, and null is passed on to the portal placement.
            centerStart = raid.getChunk(originChunk.x(), originChunk.z())
                    .getAllStarts().get(gh.value());
        }
        RaidManager.placeDeepDarkCityPortal(raid, centerStart);

        ScatterLitter.generateAroundCities(raid, cities);
        placeRewardCache(raid, data, cities);   // returns early when there are no cities

        // Planned border half, or the map's default half when nothing was planned.
        int borderHalf = BORDER_HALF.getOrDefault(key, map.mapSize() / 2);
        applyBorder(raid, o, borderHalf);
        // This persists the finalized value, which is the map default when no plan was recorded.
        data.setDeepDarkBorderHalf(borderHalf);

        // Added last, so isGuaranteed turns true only after the portal, litter, cache and border
        // steps are done.
        GENERATED.add(key);
        ExfilCraft.LOGGER.info("AncientCitySites: finalized {} ancient city(ies) -> "
                + "giant center-city extraction portal, border half {}",
                cities.size(), borderHalf);
    }

    // ---------------------------------------------------------------------
    // The Deep Dark reward cache: one chest placed on open floor in the
    // giant city.
    // ---------------------------------------------------------------------

    private static void placeRewardCache(ServerLevel raid, RaidData data, List<BoundingBox> cities) {
        if (cities.isEmpty()) return;
        int[] o = RaidManager.effectiveOrigin(raid);

        // The city containing the origin, else the largest.
        BoundingBox city = giantCity(cities, o[0], o[1]);
        if (city == null) return;

        // Deterministic pick over the city's interior, inset from its edges;
        // falls back to the full footprint when the inset leaves nothing.
        RandomSource rng = RandomSource.create(
                ((long) o[0] << 32) ^ o[1] * 0x9E3779B9L ^ 0xDEEDDA4CL);
        int minX = city.minX() + 24, maxX = city.maxX() - 24;
        int minZ = city.minZ() + 24, maxZ = city.maxZ() - 24;
        // The inset range is empty when the city spans 49 blocks or fewer on an axis. Example:
        // minX 0, maxX 48 gives 24..24, which fails the test, so the full footprint is used.
        if (maxX <= minX || maxZ <= minZ) { minX = city.minX(); maxX = city.maxX(); minZ = city.minZ(); maxZ = city.maxZ(); }

        DeepDarkCityPortal.CityPortal portal = data.deepDarkCityPortal();
        for (int i = 0; i < CACHE_TRIES; i++) {
            // nextInt's bound is the inclusive span and is kept at least 1, because nextInt
            // rejects a bound of zero or less.
            int x = minX + rng.nextInt(Math.max(1, maxX - minX + 1));
            int z = minZ + rng.nextInt(Math.max(1, maxZ - minZ + 1));
            // A margin of 2 keeps the cache at least two blocks inside the border on each axis.
            if (!withinBorder(raid, x, z, 2)) continue;      // keep it playable, inside the ring
            if (portal != null && nearPortal(portal, x, z)) continue; // don't crowd the city portal
            BlockPos at = openFloorNear(raid, city, x, z);
            if (at == null) continue;

            if (raid.getBlockState(at).is(ModBlocks.DEEP_DARK_REWARD_CHEST.get())) return;
            BlockState chest = ModBlocks.DEEP_DARK_REWARD_CHEST.get().defaultBlockState()
                    .setValue(ChestBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(rng));
            StructureGeometry.set(raid, at, chest);
            // Mark the chest eligible for its reward.
            if (raid.getBlockEntity(at) instanceof DeepDarkRewardChestBlockEntity be) {
                be.setEligible(true);
            }
            ExfilCraft.LOGGER.info("AncientCitySites: Deep Dark reward cache at {} {} {}",
                    at.getX(), at.getY(), at.getZ());
            return;
        }
        ExfilCraft.LOGGER.warn("AncientCitySites: no open floor found for the Deep Dark "
                + "reward cache in {} tries", CACHE_TRIES);
    }

    /** The city containing the origin if there is one, else the largest by area. */
    private static BoundingBox giantCity(List<BoundingBox> cities, int ox, int oz) {
        BoundingBox best = null;
        for (BoundingBox bb : cities) {
            // The first box that contains the origin wins at once, even if a later box is larger.
            // Among boxes of equal area, the earlier one is kept because the comparison is strict.
            if (ox >= bb.minX() && ox <= bb.maxX() && oz >= bb.minZ() && oz <= bb.maxZ()) return bb;
            if (best == null || area(bb) > area(best)) best = bb;
        }
        return best;
    }

    private static long area(BoundingBox bb) {
        // Widths are inclusive (+1). The product is taken in long so that large footprints cannot
        // overflow int.
        return (long) (bb.maxX() - bb.minX() + 1) * (bb.maxZ() - bb.minZ() + 1);
    }

    /** True when (x,z) lies within 48 blocks of the city portal's centre. */
    private static boolean nearPortal(DeepDarkCityPortal.CityPortal p, int x, int z) {
        int px = (p.minX() + p.maxX()) / 2, pz = (p.minZ() + p.maxZ()) / 2;
        long dx = px - x, dz = pz - z;
        // Squared distances in long avoid a square root. A point exactly 48 blocks away does not
        // count as near.
        return dx * dx + dz * dz < 48L * 48L;
    }

    /**
     * Up to {@code count} open floor points spread across the cities, searched
     * on rings shrinking toward each city's centre, each at least
     * {@link #EXIT_MIN_GAP} from the others and kept {@link #EXIT_FRAME_MARGIN}
     * inside the world border.
     */
    private static List<BlockPos> cityExitFloors(ServerLevel raid, List<BoundingBox> cities, int count) {
        List<BlockPos> out = new ArrayList<>();
        if (cities.isEmpty() || count <= 0) return out;
        // Ceiling division, e.g. count 5 over 2 cities gives 3 per city. The out.size() < count
        // checks then limit the second city to 2.
        int perCity = (int) Math.ceil(count / (double) cities.size());
        for (BoundingBox bb : cities) {
            if (out.size() >= count) break;
            int cx = (bb.minX() + bb.maxX()) / 2, cz = (bb.minZ() + bb.maxZ()) / 2;
            int placed = 0;
            // Rings run 128, 120, …, 16. The next step, 8, is below EXIT_MIN_GAP, so the loop ends
            // there: 15 rings of 8 spokes each.
            for (int ring = EXIT_RING_START; ring >= EXIT_MIN_GAP && placed < perCity && out.size() < count; ring -= 8) {
                for (int s = 0; s < 8 && placed < perCity && out.size() < count; s++) {
                    // The ring * 0.25 term rotates each ring's spokes so successive rings do not
                    // probe the same bearings.
                    double a = (2 * Math.PI * s / 8.0) + (ring * 0.25);
                    int x = cx + (int) Math.round(Math.cos(a) * ring);
                    int z = cz + (int) Math.round(Math.sin(a) * ring);
                    if (!withinBorder(raid, x, z, EXIT_FRAME_MARGIN)) continue;
                    BlockPos f = openFloorNear(raid, bb, x, z);
                    if (f != null && farEnough(f, out)) { out.add(f); placed++; }
                }
                if (placed >= perCity) break;
            }
            // A city that got no ring point falls back to its centre column, with the same spacing
            // and border checks.
            if (placed == 0) {
                BlockPos c = openFloorNear(raid, bb, cx, cz);
                if (c != null && farEnough(c, out) && withinBorder(raid, c.getX(), c.getZ(), EXIT_FRAME_MARGIN)) out.add(c);
            }
        }
        return out;
    }

    /** True when (x,z), padded by {@code margin} on each side, lies inside the
     *  world border. */
    private static boolean withinBorder(ServerLevel raid, int x, int z, int margin) {
        WorldBorder b = raid.getWorldBorder();
        return x - margin >= b.getMinX() && x + margin <= b.getMaxX()
                && z - margin >= b.getMinZ() && z + margin <= b.getMaxZ();
    }

    private static boolean farEnough(BlockPos p, List<BlockPos> others) {
        for (BlockPos e : others) {
            long dx = e.getX() - p.getX(), dz = e.getZ() - p.getZ();
            if (dx * dx + dz * dz < EXIT_MIN_GAP * EXIT_MIN_GAP) return false;
        }
        return true;
    }

    /** Topmost sturdy, fluid-free floor within the city's height range at (x,z)
     *  with three air cells above → the feet cell. Null if none. */
    private static BlockPos openFloorNear(ServerLevel raid, BoundingBox bb, int x, int z) {
        // Make sure the column's chunk is loaded.
        raid.getChunk(x >> 4, z >> 4);
        // The scan runs top-down, so the first match is the highest floor. A floor at bb.minY()
        // itself is never tested.
        for (int y = bb.maxY(); y >= bb.minY() + 1; y--) {
            BlockPos floor = new BlockPos(x, y, z);
            BlockState fs = raid.getBlockState(floor);
            // The floor needs a sturdy top face and no fluid, which excludes waterlogged blocks.
            if (!fs.isFaceSturdy(raid, floor, Direction.UP) || !fs.getFluidState().isEmpty()) continue;
            BlockPos feet = floor.above();
            if (raid.getBlockState(feet).isAir()
                    && raid.getBlockState(feet.above()).isAir()
                    && raid.getBlockState(feet.above(2)).isAir()) {
                return feet;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------

    /** Natural ancient cities in the map area; none are enumerated at present. */
    private static List<BoundingBox> naturalCitiesInArea(ServerLevel raid,
            int ox, int oz, int radius) {
        List<BoundingBox> out = new ArrayList<>();
        return out;
    }

    /** Bounding box of a valid vanilla ancient-city start at {@code cp}, else null. */
    private static BoundingBox computeStart(ServerLevel raid, ChunkPos cp) {
        StructureStart start = startAt(raid, cp);
        return (start != null && start.isValid()) ? start.getBoundingBox() : null;
    }

    /** Vanilla ancient-city structure start at {@code cp}. */
    private static StructureStart startAt(ServerLevel raid, ChunkPos cp) {
        return startAtHolder(raid, cp, vanillaAncientCity(raid));
    }

    /** Generates the structure start for {@code holder} at {@code cp} without
     *  placing any blocks. */
    private static StructureStart startAtHolder(ServerLevel raid, ChunkPos cp,
            Holder<Structure> holder) {
        Structure structure = holder.value();
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        RandomState rs = raid.getChunkSource().randomState();
        // Starts are seeded from the overworld's seed.
        long seed = raid.getServer().overworld().getSeed();
        // Any biome is accepted.
        return structure.generate(holder, raid.dimension(), raid.registryAccess(),
                gen, gen.getBiomeSource(), rs, raid.getStructureManager(),
                seed, cp, 0, raid, b -> true);
    }

    /** The vanilla ancient-city holder. */
    private static Holder<Structure> vanillaAncientCity(ServerLevel raid) {
        return raid.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.ANCIENT_CITY);
    }

    /** Direct holder for the giant centre city; falls back to the vanilla
     *  ancient city if building it fails. */
    private static Holder<Structure> centerCityHolder(ServerLevel raid) {
        try {
            // The direct holder wraps an unregistered structure. Any Throwable, errors included,
            // falls back to the vanilla holder.
            return Holder.direct(buildGiantAncientCity(raid.registryAccess()));
        } catch (Throwable t) {
            ExfilCraft.LOGGER.warn("AncientCitySites: giant center city build "
                    + "failed — using vanilla ancient_city", t);
            return vanillaAncientCity(raid);
        }
    }

    /** A copy of the vanilla ancient-city jigsaw with the configured size and
     *  max distance when the big centre city is enabled; otherwise the vanilla
     *  structure itself. */
    public static Structure buildGiantAncientCity(RegistryAccess registry) {
        Structure vanilla = registry.lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.ANCIENT_CITY).value();
        if (ExfilCraftConfig.DEEP_DARK_BIG_CENTER_CITY.get()
                && vanilla instanceof JigsawStructure base) {
            JigsawStructureAccessor a = (JigsawStructureAccessor) base;
            int reach = ExfilCraftConfig.DEEP_DARK_BIG_CITY_MAX_DISTANCE.get();
            int size = ExfilCraftConfig.DEEP_DARK_BIG_CITY_SIZE.get();
            // Every field is copied from the vanilla jigsaw except size and max distance, which
            // come from config.
            JigsawStructure big = new JigsawStructure(
                    base.getModifiedStructureSettings(),
                    a.exfilcraft$startPool(), a.exfilcraft$startJigsawName(),
                    size, a.exfilcraft$startHeight(),
                    a.exfilcraft$useExpansionHack(),
                    a.exfilcraft$projectStartToHeightmap(),
                    new JigsawStructure.MaxDistance(reach),
                    a.exfilcraft$poolAliases(), a.exfilcraft$dimensionPadding(),
                    a.exfilcraft$liquidSettings());
            ExfilCraft.LOGGER.info("AncientCitySites: giant ancient city — reach {}, size {} "
                    + "(vanilla is 116/7)", reach, size);
            return big;
        }
        return vanilla;
    }

    // ----- geometry helpers -------------------------------------

    private static List<BoundingBox> bboxesOf(List<CityPlan> plans) {
        List<BoundingBox> out = new ArrayList<>(plans.size());
        for (CityPlan cp : plans) out.add(cp.bbox());
        return out;
    }

    private static ChunkPos centerChunk(BoundingBox bb) {
        return new ChunkPos(((bb.minX() + bb.maxX()) / 2) >> 4,
                ((bb.minZ() + bb.maxZ()) / 2) >> 4);
    }

    /** True when {@code bb}'s centre is within 256 blocks (in x and z) of any
     *  other box's centre. */
    private static boolean overlapsAny(BoundingBox bb, List<BoundingBox> others) {
        int cx = (bb.minX() + bb.maxX()) / 2;
        int cz = (bb.minZ() + bb.maxZ()) / 2;
        for (BoundingBox o : others) {
            int ox = (o.minX() + o.maxX()) / 2;
            int oz = (o.minZ() + o.maxZ()) / 2;
            // This is a per-axis box test, not a radius: both the x and z centre gaps must be
            // under 256.
            if (Math.abs(ox - cx) < 256 && Math.abs(oz - cz) < 256) return true;
        }
        return false;
    }

    /** Largest x/z distance from the origin to the box's edges, plus a 4-block
     *  margin. */
    private static int cityReach(int[] o, BoundingBox bb) {
        // Example: origin (0,0), box x −100..60 and z −30..150 gives rx 100 and rz 150, so the
        // result is 154.
        int rx = Math.max(Math.abs(bb.minX() - o[0]), Math.abs(bb.maxX() - o[0]));
        int rz = Math.max(Math.abs(bb.minZ() - o[1]), Math.abs(bb.maxZ() - o[1]));
        return Math.max(rx, rz) + 4;
    }

    /** Centres the world border on the origin with a side of 2 × {@code half}. */
    private static void applyBorder(ServerLevel raid, int[] o, int half) {
        WorldBorder border = raid.getWorldBorder();
        // The +0.5 centres the border on the middle of the origin block. It spans origin − half +
        // 0.5 to origin + half + 0.5.
        border.setCenter(o[0] + 0.5, o[1] + 0.5);
        border.setSize(half * 2.0);
    }

    /**
     * Up to {@code need + 2} grid anchors around the origin, skipping any within
     * 256 blocks (x and z) of a box in {@code avoid} or within
     * {@link #CITY_MIN_SEP} of an already picked anchor. Coordinates only, so
     * identical inputs give identical anchors.
     */
    private static List<ChunkPos> pickTopUpAnchors(ServerLevel raid, int[] o, int half,
                                                   List<BoundingBox> avoid, int need) {
        List<ChunkPos> out = new ArrayList<>();
        if (need <= 0) return out;
        // The grid is at least 2×2. need 3 gives ceil(sqrt 4) = 2, and need 4 gives ceil(sqrt 5) =
        // 3.
        int gridN = Math.max(2, (int) Math.ceil(Math.sqrt(need + 1)));
        int usable = Math.max(CITY_MIN_SEP, half - 120);
        // Example: half 500 and gridN 2 give usable 380 and sep 760, so anchors fall at origin
        // ±380 on each axis.
        int sep = Math.max(CITY_MIN_SEP, gridN > 1 ? (2 * usable) / (gridN - 1) : usable);
        int origin = -(gridN - 1);
        int cap = need + 2; // slight overdraw; caller uses the first `need`
        for (int gi = 0; gi < gridN && out.size() < cap; gi++) {
            for (int gj = 0; gj < gridN && out.size() < cap; gj++) {
                // The halving comes after the multiplication, so offsets stay symmetric about the
                // origin: (−1 + 2gi) * sep / 2 for gridN 2.
                int wx = o[0] + ((origin + 2 * gi) * sep) / 2;
                int wz = o[1] + ((origin + 2 * gj) * sep) / 2;
                boolean clash = false;
                for (BoundingBox bb : avoid) {
                    int cxCity = (bb.minX() + bb.maxX()) / 2;
                    int czCity = (bb.minZ() + bb.maxZ()) / 2;
                    if (Math.abs(cxCity - wx) < 256 && Math.abs(czCity - wz) < 256) {
                        clash = true;
                        break;
                    }
                }
                if (!clash) {
                    for (ChunkPos p : out) {
                        // Picked anchors are stored as chunks, so spacing is measured from each
                        // chunk's middle block, not the raw grid point.
                        if (Math.abs(p.getMiddleBlockX() - wx) < CITY_MIN_SEP
                                && Math.abs(p.getMiddleBlockZ() - wz) < CITY_MIN_SEP) {
                            clash = true;
                            break;
                        }
                    }
                }
                if (!clash) out.add(new ChunkPos(wx >> 4, wz >> 4));
            }
        }
        return out;
    }

    private static RaidMap mapFor(ServerLevel raid) {
        // The map id is the path after the first slash. A path with no slash gives null, and every
        // public entry point then returns early.
        String path = raid.dimension().identifier().getPath();
        int slash = path.indexOf('/');
        return slash < 0 ? null : RaidMapRegistry.get(path.substring(slash + 1)).orElse(null);
    }
}
