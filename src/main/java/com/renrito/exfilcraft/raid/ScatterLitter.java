package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.AirDropCrateBlockEntity;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Scatters random lootable containers across the raid world: vanilla-loot-table chests/barrels
 * ({@link ExfilCraftConfig#WORLD_SCATTER_CHEST_COUNT} / {@link ExfilCraftConfig#WORLD_SCATTER_BARREL_COUNT}),
 * air-drop {@linkplain ModBlocks#crateBlock(int) crates} (tier rolled per the {@code AIR_DROP_SCATTER_*}
 * chances) and Mimics. The chosen sites are stored in {@link RaidData#scatterContainers()}.
 */
public final class ScatterLitter {
    private ScatterLitter() {}

    /** Minimum distance kept between a Mimic and any other scatter container. */
    private static final int MIMIC_CONTAINER_GAP = 6;

    /**
     * Places and stamps containers at once, then records them. Does nothing if a scatter list is
     * already recorded, so a second call never places a second set.
     */
    public static void generate(ServerLevel raid, RaidData data) {
        var map = RaidManager.mapForLevelPublic(raid);
        if (!isScatterMap(map)) return;
        if (!data.scatterContainers().isEmpty()) return;
        int chests = ExfilCraftConfig.WORLD_SCATTER_CHEST_COUNT.get();
        int barrels = ExfilCraftConfig.WORLD_SCATTER_BARREL_COUNT.get();
        int mimics = Mimics.count(map);
        if (chests <= 0 && barrels <= 0 && mimics <= 0) return;

        // The radius is at least 1, so a map size of 0 or 1 still gives a usable area. For
        // example, a map size of 500 gives a half of 250.
        int half = Math.max(1, map.mapSize() / 2);
        int[] origin = RaidManager.originForPublic(data, map);
        List<PlacementPicker.Avoid> avoid = avoidList(raid, data, origin);
        List<ScatterPoint> out = new ArrayList<>();
        place(raid, map, origin, half, avoid, out, chests, false);
        place(raid, map, origin, half, avoid, out, barrels, true);
        // Mimics are picked after the containers so they keep clear of them, and are stamped right away.
        placeMimics(raid, origin, half, avoid, out, mimics, RaidManager.litterSurfaceFinder(map), raid);
        data.setScatterContainers(out);
    }

    private static boolean isScatterMap(RaidMap map) {
        return map != null && (map.overworldContent() || "nether".equals(map.id())
                || "deepdark".equals(map.id()) || "end".equals(map.id()));
    }

    /**
     * Records sites without stamping them; crate tiers are rolled now from rng. Unlike generate,
     * this overwrites any existing list. Deep Dark always gets an empty list, since its scatter
     * comes from generateAroundCities.
     */
    public static void plan(ServerLevel raid, RaidData data, PlacementPicker.SurfaceFinder finder,
                            RandomSource rng) {
        var map = RaidManager.mapForLevelPublic(raid);
        if (!isScatterMap(map)) return;
        if ("deepdark".equals(map.id())) {
            data.setScatterContainers(List.of());
            return;
        }
        int chests = ExfilCraftConfig.WORLD_SCATTER_CHEST_COUNT.get();
        int barrels = ExfilCraftConfig.WORLD_SCATTER_BARREL_COUNT.get();
        int mimics = Mimics.count(map);
        if (chests <= 0 && barrels <= 0 && mimics <= 0) {
            data.setScatterContainers(List.of());
            return;
        }

        int half = Math.max(1, map.mapSize() / 2);
        int[] origin = RaidManager.originForPublic(data, map);
        List<PlacementPicker.Avoid> avoid = avoidList(raid, data, origin);

        List<ScatterPoint> out = new ArrayList<>();
        for (BlockPos p : PlacementPicker.place(raid, origin[0], origin[1],
                half, chests, 0, avoid, finder)) {
            out.add(new ScatterPoint(p.getX(), p.getY(), p.getZ(), false, rollCrateTier(rng)));
        }
        for (BlockPos p : PlacementPicker.place(raid, origin[0], origin[1],
                half, barrels, 0, avoid, finder)) {
            out.add(new ScatterPoint(p.getX(), p.getY(), p.getZ(), true, -1));
        }
        // A null spawnNow only records the Mimics; placeOne stamps them later.
        placeMimics(raid, origin, half, avoid, out, mimics, finder, null);
        data.setScatterContainers(out);
    }

    /**
     * Picks Mimic sites that keep {@value #MIMIC_CONTAINER_GAP} blocks clear of the containers already in
     * {@code out}, appends them to {@code out} as {@code mimic} points and, when {@code spawnNow} is non-null,
     * stamps them immediately and logs how many were placed or skipped.
     */
    private static void placeMimics(ServerLevel raid, int[] origin, int half,
                                    List<PlacementPicker.Avoid> avoid, List<ScatterPoint> out,
                                    int count, PlacementPicker.SurfaceFinder finder, ServerLevel spawnNow) {
        if (count <= 0) return;
        // Copies so the shared keep-out list is left unchanged. The gap covers only points already
        // in out, which are the containers and not the Mimics added below.
        List<PlacementPicker.Avoid> withContainers = new ArrayList<>(avoid);
        for (ScatterPoint p : out) {
            withContainers.add(new PlacementPicker.Avoid(p.x(), p.z(), MIMIC_CONTAINER_GAP));
        }
        int placed = 0, skipped = 0;
        for (BlockPos p : PlacementPicker.place(raid, origin[0], origin[1], half, count,
                0, withContainers, finder)) {
            out.add(new ScatterPoint(p.getX(), p.getY(), p.getZ(), false, -1, true));
            if (spawnNow != null) {
                if (Mimics.stamp(spawnNow, p)) placed++; else skipped++;
            }
        }
        if (spawnNow != null) {
            Mimics.logPlaced(RaidManager.mapForLevelPublic(raid), placed, skipped);
        }
    }

    /** Keep-outs shared by {@link #generate} and {@link #plan}. */
    private static List<PlacementPicker.Avoid> avoidList(ServerLevel raid, RaidData data, int[] origin) {
        // Kept clear: Strongholds (16), buried caches (4), structure schematics, and the center reward (32)
        // on overworld-content maps.
        List<PlacementPicker.Avoid> avoid = new ArrayList<>();
        // Keep-out radii are 16 for Strongholds, 4 for buried caches and 32 for the center reward.
        for (var sh : data.strongholds()) avoid.add(new PlacementPicker.Avoid(sh.portal().getX(), sh.portal().getZ(), 16));
        for (var b : data.buriedCaches()) avoid.add(new PlacementPicker.Avoid(b.x(), b.z(), 4));
        avoid.addAll(WorldSchematics.schematicAvoids(data));
        if (ExfilCraftConfig.CENTER_REWARD_ENABLED.get()
                && RaidManager.mapForLevelPublic(raid) != null
                && RaidManager.mapForLevelPublic(raid).overworldContent()) {
            avoid.add(new PlacementPicker.Avoid(origin[0], origin[1], 32));
        }
        return avoid;
    }

    /**
     * Registers every scatter point with {@link DemandBuilds} under the {@code scatter} key, so each container
     * is stamped by {@link #placeOne} when its build runs.
     */
    public static void submitRebuild(ServerLevel raid, RaidData data) {
        // This snapshot is what the build closures iterate over, even if the stored list is
        // replaced later.
        List<ScatterPoint> all = List.copyOf(data.scatterContainers());
        if (all.isEmpty()) return;
        RaidMap map = RaidManager.mapForLevelPublic(raid);
        // Start a fresh placement tally for this dimension.
        TALLY.remove(raid.dimension());
        for (int i = 0; i < all.size(); i++) {
            ScatterPoint p = all.get(i);
            // ORDER_BASE + i orders the scatter builds by their position in the scatter list.
            DemandBuilds.register(raid, data, "scatter", p.x(), p.z(), 0, 0, ORDER_BASE + i,
                    () -> placeOne(raid, map, p));
        }
    }

    /** Placements between health-log lines. */
    private static final int REBUILD_BATCH = 15;
    /** Build order offset for scatter containers. */
    private static final int ORDER_BASE = 2_000_000;
    /** Per-dimension {@code [stamped, fellBack, minStampedY, maxStampedY, stampedMimics, fellBackMimics]}. */
    private static final Map<ResourceKey<Level>, int[]> TALLY = new HashMap<>();

    public static void clearAll() {
        TALLY.clear();
    }

    /** Radius band around each Deep Dark city in which scatter containers are placed. */
    private static final int CITY_SCATTER_MIN_R = 16;
    private static final int CITY_SCATTER_MAX_R = 140;

    private static void placeOne(ServerLevel raid, RaidMap map, ScatterPoint p) {
        // The min and max Y start at opposite extremes, so the first stamped container sets both.
        int[] agg = TALLY.computeIfAbsent(raid.dimension(), k -> new int[]{0, 0, Integer.MAX_VALUE, Integer.MIN_VALUE, 0, 0});
        // With no map there is never a resolved site, so every point falls back to its stored
        // position.
        BlockPos site = map != null
                ? RaidManager.netherSafeBuildSite(map, raid, p.x(), p.z(),
                        2, true) : null;
        BlockPos at = site != null ? site : new BlockPos(p.x(), p.y(), p.z());
        // This count covers every point without a resolved site, Mimics included.
        if (site == null) agg[1]++;
        // Loads the target chunk so the block set below lands in it. The shift turns a block
        // coordinate into a chunk coordinate, for example x = -17 becomes chunk -2.
        raid.getChunk(at.getX() >> 4, at.getZ() >> 4);
        // A Mimic is only stamped on a resolved build site; otherwise it counts as skipped.
        if (p.mimic()) {
            if (site != null && Mimics.stamp(raid, at)) agg[4]++; else agg[5]++;
        } else {
            stamp(raid, at, p.barrel(), p.tier());
            // Containers without a resolved site use their stored Y and may end up buried.
            agg[0]++;
            agg[2] = Math.min(agg[2], at.getY());
            agg[3] = Math.max(agg[3], at.getY());
        }
        // Log the tally once per REBUILD_BATCH placements, then start over.
        if ((agg[0] + agg[4] + agg[5]) >= REBUILD_BATCH) {
            if (agg[0] > 0) {
                ExfilCraft.LOGGER.info("ScatterLitter {}: stamped {} container(s) on approach; {} fell back to provisional Y (possibly buried); Y range {}..{}",
                    map != null ? map.id() : "?", agg[0], agg[1], agg[2], agg[3]);
            }
            Mimics.logPlaced(map, agg[4], agg[5]);
            TALLY.remove(raid.dimension());
        }
    }

    /**
     * Replaces the whole scatter list with rings around the cities and queues their builds at
     * once. Mimics are not placed here.
     */
    public static void generateAroundCities(ServerLevel raid, List<BoundingBox> cities) {
        var map = RaidManager.mapForLevelPublic(raid);
        if (map == null || !"deepdark".equals(map.id()) || cities.isEmpty()) return;
        // The multiplier is at least 1, so a config value of 0 or less cannot wipe out the counts.
        int mult = Math.max(1, ExfilCraftConfig.DEEP_DARK_SCATTER_MULTIPLIER.get());
        int chests = ExfilCraftConfig.WORLD_SCATTER_CHEST_COUNT.get() * mult;
        int barrels = ExfilCraftConfig.WORLD_SCATTER_BARREL_COUNT.get() * mult;
        if (chests <= 0 && barrels <= 0) return;

        RaidData data = RaidData.get(raid);
        // Split the requested counts across cities, rounding up.
        int n = cities.size();
        // Ceiling division: 10 chests across 3 cities gives (10+2)/3 = 4 each, so 12 in total. The
        // total can exceed the request.
        int perCityChests = (chests + n - 1) / n;
        int perCityBarrels = (barrels + n - 1) / n;
        List<ScatterPoint> out = new ArrayList<>();
        for (BoundingBox box : cities) {
            BlockPos c = new BlockPos(
                    (box.minX() + box.maxX()) / 2,
                    (box.minY() + box.maxY()) / 2,
                    (box.minZ() + box.maxZ()) / 2);
            // The ring reaches at least past the city's footprint plus a margin.
            int footprintR = Math.max(box.maxX() - box.minX(), box.maxZ() - box.minZ()) / 2 + 48;
            // For example, a city 200 blocks wide gives 100+48 = 148, which replaces the default
            // of 140.
            int maxR = Math.max(CITY_SCATTER_MAX_R, footprintR);
            placeAroundCity(raid, map, c, maxR, perCityChests, false, out);
            placeAroundCity(raid, map, c, maxR, perCityBarrels, true, out);
        }
        data.setScatterContainers(out);
        submitRebuild(raid, data);
    }

    private static void placeAroundCity(ServerLevel raid, RaidMap map, BlockPos c, int maxR, int count, boolean barrel, List<ScatterPoint> out) {
        RandomSource rng = raid.getRandom();
        int made = 0;
        // Up to 8 attempts per container; columns without a usable surface are skipped.
        for (int attempt = 0; made < count && attempt < count * 8; attempt++) {
            double a = rng.nextDouble() * Math.PI * 2.0;
            // r is uniform in [16, maxR], so sites cluster toward the inner edge of the ring.
            // Math.max keeps the nextInt bound positive when maxR is below the minimum.
            int r = CITY_SCATTER_MIN_R + rng.nextInt(Math.max(1, maxR - CITY_SCATTER_MIN_R + 1));
            int x = c.getX() + (int) Math.round(Math.cos(a) * r);
            int z = c.getZ() + (int) Math.round(Math.sin(a) * r);
            BlockPos surface = RaidManager.litterColumnSurface(map, raid, x, z);
            if (surface != null) {
                out.add(new ScatterPoint(surface.getX(), surface.getY(), surface.getZ(), barrel,
                        barrel ? -1 : rollCrateTier(rng)));
                made++;
            }
        }
    }

    /**
     * Stamps each site as it is picked and records it with the same tier, so the world and
     * RaidData agree.
     */
    private static void place(ServerLevel raid, RaidMap map, int[] origin, int half,
                              List<PlacementPicker.Avoid> avoid, List<ScatterPoint> out,
                              int count, boolean barrel) {
        if (count <= 0) return;
        for (BlockPos p : PlacementPicker.place(raid, origin[0], origin[1],
                half, count, 0, avoid, RaidManager.litterSurfaceFinder(map))) {
            int tier = barrel ? -1 : rollCrateTier(raid.getRandom());
            stamp(raid, p, barrel, tier);
            out.add(new ScatterPoint(p.getX(), p.getY(), p.getZ(), barrel, tier));
        }
    }

    /** Rolls a crate tier from the cumulative scatter chances; -1 means a vanilla chest. */
    private static int rollCrateTier(RandomSource rng) {
        double t3 = ExfilCraftConfig.AIR_DROP_SCATTER_T3_CHANCE.get();
        double t2 = ExfilCraftConfig.AIR_DROP_SCATTER_T2_CHANCE.get();
        double t1 = ExfilCraftConfig.AIR_DROP_SCATTER_T1_CHANCE.get();
        double r = rng.nextDouble();
        if (r < t3) return 2;
        if (r < t3 + t2) return 1;
        if (r < t3 + t2 + t1) return 0;
        return -1;
    }

    private static void stamp(ServerLevel raid, BlockPos at, boolean barrel, int tier) {
        // Any tier of 0 or above makes a crate whatever the barrel flag says. Callers always give
        // barrels -1.
        if (tier >= 0) {
            // Crate: place the block, fill its loot and record its tier on the block entity.
            StructureGeometry.set(raid, at, ModBlocks.crateBlock(tier).defaultBlockState());
            AirDropCrateBlockEntity crateBe = CrateLoot.fillScatter(raid, at, tier);
            // If the fill returns no block entity, the tier lock is skipped.
            if (crateBe != null) {
                crateBe.setLockedTier(tier);
            }
            return;
        }
        StructureGeometry.set(raid, at, (barrel ? Blocks.BARREL : Blocks.CHEST).defaultBlockState());
        ResourceKey<LootTable> table = lootKey(scatterTable(raid, barrel));
        // An id that does not parse leaves the chest or barrel with no loot table.
        if (table != null) {
            RandomizableContainer.setBlockEntityLootTable(raid, raid.getRandom(), at, table);
        }
    }

    /** Map-specific scatter tables, with the configured tables as the fallback. */
    private static String scatterTable(ServerLevel raid, boolean barrel) {
        var map = RaidManager.mapForLevelPublic(raid);
        if (map != null && "nether".equals(map.id())) {
            return barrel ? "exfilcraft:barrels/scatter_nether" : "exfilcraft:chests/scatter_nether";
        }
        if (map != null && "deepdark".equals(map.id())) {
            return barrel ? "exfilcraft:barrels/scatter_deep_dark" : "exfilcraft:chests/scatter_deep_dark";
        }
        if (map != null && "end".equals(map.id())) {
            return barrel ? "exfilcraft:barrels/scatter_end" : "exfilcraft:chests/scatter_end";
        }
        return barrel ? ExfilCraftConfig.WORLD_SCATTER_BARREL_LOOT_TABLE.get()
                : ExfilCraftConfig.WORLD_SCATTER_CHEST_LOOT_TABLE.get();
    }

    private static ResourceKey<LootTable> lootKey(String id) {
        // tryParse returns null instead of throwing on a malformed id.
        Identifier location = Identifier.tryParse(id);
        return location == null ? null : ResourceKey.create(Registries.LOOT_TABLE, location);
    }
}
