package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

/**
 * Littered world structures in raid dimensions: enemy {@link #KIND_CAMP camps},
 * pillager {@link #KIND_TOWER towers}, {@link #KIND_RUIN ruin towers},
 * {@link #KIND_RUIN_HOUSE ruined manors}, {@link #KIND_SKY_ISLES floating
 * sky-isle clusters} and {@link #KIND_SKY_FLOATER lone floaters}. Sites are
 * picked per raid and recorded in {@link RaidData#setWorldStructures}, from
 * which they can be rebuilt and their loot re-applied.
 */
public final class WorldStructures {
    private WorldStructures() {}

    /** {@link WorldStructure#kindOrdinal} of an enemy camp. */
    public static final int KIND_CAMP = 1;
    /** {@link WorldStructure#kindOrdinal} of a pillager outpost tower. */
    public static final int KIND_TOWER = 2;
    /** {@link WorldStructure#kindOrdinal} of a stone tower ruin ({@link RuinTower}). */
    private static final int KIND_RUIN = 3;
    /** {@link WorldStructure#kindOrdinal} of a ruined manor ({@link RuinHouse}). */
    private static final int KIND_RUIN_HOUSE = 4;
    /** {@link WorldStructure#kindOrdinal} of a {@link FloatingIsles} cluster. */
    private static final int KIND_SKY_ISLES = 5;
    /** {@link WorldStructure#kindOrdinal} of a single cluster of floating
     *  blocks ({@link FloatingIsles#submitFloater}). */
    private static final int KIND_SKY_FLOATER = 6;
    /** Minimum spacing handed to {@link PlacementPicker#place}. */
    private static final int MIN_GAP = 32;

    /**
     * Unreferenced in this class.
     */
    private static final int FEATURE_AVOID_RADIUS = 12;
    private static final int TOWER_GARRISON_RADIUS = 9;
    /** Footprint extent handed to {@link PlacementPicker#place} for towers. */
    private static final int TOWER_EXTENT = 8;
    /** Headroom passed to {@link RaidManager#netherSafeBuildSite}. */
    private static final int SITE_HEADROOM = 5;
    /** {@link RuinTower}'s footprint extent past centre. */
    private static final int RUIN_EXTENT = 16;
    /** {@link RuinHouse}'s footprint extent past centre. */
    private static final int RUIN_HOUSE_EXTENT = 24;
    /** Extra padding around a monument claim that ruins must keep clear of. */
    private static final int MONUMENT_CLEARANCE = 12;
    /** Vertical claim of a {@link #KIND_TOWER}. */
    private static final int OUTPOST_HEIGHT = 16;
    /** Vertical claim of a {@link #KIND_CAMP}. */
    private static final int CAMP_HEIGHT = 4;

    public static void generate(ServerLevel raid, RaidData data) {
        generate(raid, data, null);
    }

    /**
     * Passes run in a fixed order: camps, towers, ruins, manors, isles, floaters. Each placed site
     * is appended to the avoid list, so earlier kinds take priority over later ones. Placed counts
     * can fall short of the requested counts.
     */
    public static void generate(ServerLevel raid, RaidData data,
                                @Nullable BlockPos guard) {
        Optional<RaidMap> mapOpt = mapFor(raid);
        if (mapOpt.isEmpty()) return;
        RaidMap map = mapOpt.get();

        // Only littered dimensions and the deep dark get structures; camps,
        // towers, isles and floaters need a littered dimension.
        boolean litter = RaidManager.isLitterDimension(map);
        // Returns without touching the recorded structure list, unlike plan, which records an
        // empty one.
        if (!litter && !isDeepDark(map)) return;
        int camps = litter ? campCount(raid) : 0;
        // Towers, isles and floaters are Overworld-only.
        int towers = litter && isOverworld(raid)
                ? ExfilCraftConfig.WORLD_TOWER_COUNT.get() : 0;
        // Ruins and manors are counted for both littered dimensions and the deep dark.
        int ruins = ruinCount(raid);
        int houses = ruinHouseCount(raid);
        int[] og = origin(raid);
        int isles = litter && isOverworld(raid) ? FloatingIsles.count(raid, og) : 0;
        int floaters = litter && isOverworld(raid)
                ? ExfilCraftConfig.SKY_FLOATER_COUNT.get() : 0;
        // Nothing requested of any kind: the recorded list is left as it was.
        if (camps <= 0 && towers <= 0 && ruins <= 0 && houses <= 0
                && isles <= 0 && floaters <= 0) return;

        // Placement square is ±half around the origin, for example ±512 for a 1024 map.
        int half = map.mapSize() / 2;
        int placeHalf = half;
        int[] o = origin(raid);
        PlacementPicker.SurfaceFinder finder = surfaceFinder(map);

        // Keep clear of stronghold portals, schematics and the guard position.
        List<PlacementPicker.Avoid> avoid = new ArrayList<>();
        for (Stronghold s : data.strongholds()) {
            avoid.add(new PlacementPicker.Avoid(
                    s.portal().getX(), s.portal().getZ(), 16));
        }
        avoid.addAll(WorldSchematics.schematicAvoids(data));
        // The guard position keeps a 48-block clearance; plan takes no guard.
        if (guard != null) {
            avoid.add(new PlacementPicker.Avoid(
                    guard.getX(), guard.getZ(), 48));
        }

        int gap = MIN_GAP;
        List<WorldStructure> out = new ArrayList<>();
        int campsPlaced = 0;
        for (BlockPos p : PlacementPicker.place(raid,
                o[0], o[1], placeHalf, camps, gap, avoid, 0, finder, 0, null,
                claimHalfExtent(KIND_CAMP, 1))) {
            BlockPos c = RaidManager.litterColumnSurface(
                    map, raid, p.getX(), p.getZ());
            // The picked XZ is re-resolved to its column surface. Enclosed or surfaceless sites
            // are dropped without being recorded or avoided.
            if (c == null || !openSite(raid, c)) continue;
            String lootId = ExfilCraftConfig.CAMP_LOOT_TABLE.get();
            WorldStructure ws = new WorldStructure(c.getX(), c.getY(), c.getZ(),
                    KIND_CAMP, 1, lootId);
            placeStructure(raid, ws);
            out.add(ws);
            campsPlaced++;
            // Camps claim bunkerHalfExtent(tier) + 1 so that later passes keep clear of the built
            // footprint.
            avoid.add(new PlacementPicker.Avoid(
                    c.getX(), c.getZ(), claimHalfExtent(KIND_CAMP, ws.tier())));
        }
        int towersPlaced = 0;
        for (BlockPos p : PlacementPicker.place(raid,
                o[0], o[1], placeHalf, towers, gap, avoid, 0, finder,
                TOWER_EXTENT, RaidManager.flatDryValidator(raid, 40, 16),
                claimHalfExtent(KIND_TOWER, 1))) {
            BlockPos c = RaidManager.litterColumnSurface(
                    map, raid, p.getX(), p.getZ());
            if (c == null || !openSite(raid, c)) continue;
            WorldStructure ws = new WorldStructure(c.getX(), c.getY(), c.getZ(),
                    KIND_TOWER, 1, "");
            placeStructure(raid, ws);
            out.add(ws);
            towersPlaced++;
            avoid.add(new PlacementPicker.Avoid(c.getX(), c.getZ(),
                    claimHalfExtent(KIND_TOWER, 1)));
        }

        int ruinsPlaced = 0;
        for (BlockPos p : PlacementPicker.place(raid,
                o[0], o[1], placeHalf, ruins, gap, avoid,
                ruinSurfaceFinder(map), RUIN_EXTENT, ruinValidator(raid, map))) {
            BlockPos c = ruinSite(raid, map, data, p.getX(), p.getZ(), RUIN_EXTENT);
            if (c == null) continue;
            // Deep-dark ruins skip the open-air check.
            if (!isDeepDark(map) && !openSite(raid, c)) continue;
            WorldStructure ws = new WorldStructure(c.getX(), c.getY(), c.getZ(),
                    KIND_RUIN, 1, ExfilCraftConfig.RUIN_TOWER_LOOT_TABLE.get());
            // A ruin that fails to build is not recorded.
            if (!buildRuin(raid, map, ws)) continue;
            out.add(ws);
            ruinsPlaced++;
            avoid.add(new PlacementPicker.Avoid(c.getX(), c.getZ(), RUIN_EXTENT));
        }
        int housesPlaced = 0;
        for (BlockPos p : PlacementPicker.place(raid,
                o[0], o[1], placeHalf, houses, gap, avoid,
                ruinSurfaceFinder(map), RUIN_HOUSE_EXTENT, ruinValidator(raid, map))) {
            BlockPos c = ruinSite(raid, map, data, p.getX(), p.getZ(), RUIN_HOUSE_EXTENT);
            if (c == null) continue;
            if (!isDeepDark(map) && !openSite(raid, c)) continue;
            WorldStructure ws = new WorldStructure(c.getX(), c.getY(), c.getZ(),
                    KIND_RUIN_HOUSE, 1, ExfilCraftConfig.RUIN_HOUSE_LOOT_TABLE.get());
            if (!buildRuinHouse(raid, map, ws)) continue;
            out.add(ws);
            housesPlaced++;
            avoid.add(new PlacementPicker.Avoid(c.getX(), c.getZ(), RUIN_HOUSE_EXTENT));
        }
        int islesPlaced = 0;
        List<BlockPos> clusterSites = FloatingIsles.pickSites(raid, og, half, isles);
        BlockPos cottageSite = cottageSite(raid, clusterSites);
        BlockPos arenaSite = arenaSite(raid, clusterSites);
        for (BlockPos p : clusterSites) {
            // Arena is tested before cottage. With one cluster site both picks are the same site,
            // and it gets tier 3. With no sites both picks are null, equals() never matches, and
            // every cluster is tier 1.
            WorldStructure ws = new WorldStructure(p.getX(), p.getY(), p.getZ(),
                    KIND_SKY_ISLES,
                    p.equals(arenaSite) ? 3
                            : p.equals(cottageSite) ? 2
                            : 1,
                    ExfilCraftConfig.SKY_ISLES_LOOT_TABLE.get());
            // Isle clusters are not checked against the avoid list and add nothing to it.
            FloatingIsles.submitBuild(raid, ws);
            out.add(ws);
            islesPlaced++;
        }
        int floatersPlaced = 0;
        for (BlockPos p : FloatingIsles.pickFloaterSites(raid, og, half, floaters, clusterSites)) {
            // Floaters without a chest record an empty loot id.
            String lootId = FloatingIsles.floaterHasChest(raid, p.getX(), p.getZ())
                    ? ExfilCraftConfig.SKY_FLOATER_LOOT_TABLE.get() : "";
            WorldStructure ws = new WorldStructure(p.getX(), p.getY(), p.getZ(),
                    KIND_SKY_FLOATER, 1, lootId);
            FloatingIsles.submitFloater(raid, ws);
            out.add(ws);
            floatersPlaced++;
        }
        data.setWorldStructures(out);
        ExfilCraft.LOGGER.info(
                "Littered world structures for {}: {}/{} camps, {}/{} towers, {}/{} ruins, {}/{} floor plans, {}/{} floating isles, {}/{} lone floaters",
                map.id(), campsPlaced, camps, towersPlaced, towers, ruinsPlaced,
                ruins, housesPlaced, houses, islesPlaced, isles, floatersPlaced, floaters);
        if (towersPlaced < towers) {
            ExfilCraft.LOGGER.warn(
                    "Only {}/{} towers placed on {} — sites are being rejected. "
                            + "If this persists, OUTPOST_SPRAWL_TOL ({}) is too tight for this terrain.",
                    towersPlaced, towers, map.id(), 16);
        }
    }

    /**
     * Computes the structure list with the same counts and placement rules as
     * {@link #generate}, without building anything, and records it in
     * {@code data}.
     */
    public static void plan(ServerLevel raid, RaidData data,
                            PlacementPicker.SurfaceFinder finder,
                            RandomSource rng) {
        Optional<RaidMap> mapOpt = mapFor(raid);
        if (mapOpt.isEmpty()) return;
        RaidMap map = mapOpt.get();
        boolean litter = RaidManager.isLitterDimension(map);
        if (!litter && !isDeepDark(map)) return;
        int camps = litter ? campCount(raid) : 0;
        int towers = litter && isOverworld(raid) ? ExfilCraftConfig.WORLD_TOWER_COUNT.get() : 0;
        int ruins = ruinCount(raid);
        int houses = ruinHouseCount(raid);
        int[] og = origin(raid);
        int isles = litter && isOverworld(raid) ? FloatingIsles.count(raid, og) : 0;
        // Mirrors generate()'s floater gate and count.
        int floaters = litter && isOverworld(raid) ? ExfilCraftConfig.SKY_FLOATER_COUNT.get() : 0;
        if (camps <= 0 && towers <= 0 && ruins <= 0 && houses <= 0
                && isles <= 0 && floaters <= 0) {
            // An empty list is recorded, so rebuild and restampLoot have nothing to do.
            data.setWorldStructures(List.of());
            return;
        }

        int half = map.mapSize() / 2;
        int[] o = origin(raid);

        List<PlacementPicker.Avoid> avoid = new ArrayList<>();
        for (Stronghold s : data.strongholds()) {
            avoid.add(new PlacementPicker.Avoid(
                    s.portal().getX(), s.portal().getZ(), 16));
        }
        avoid.addAll(WorldSchematics.schematicAvoids(data));

        List<WorldStructure> out = new ArrayList<>();
        // Planned sites are taken as the finder returns them, with no column-surface or open-air
        // check. placeResolved re-resolves the surface when they are built.
        for (BlockPos p : PlacementPicker.place(raid,
                o[0], o[1], half, camps, MIN_GAP, avoid, 0, finder, 0, null,
                claimHalfExtent(KIND_CAMP, 1))) {
            out.add(new WorldStructure(p.getX(), p.getY(), p.getZ(), KIND_CAMP, 1,
                    ExfilCraftConfig.CAMP_LOOT_TABLE.get()));
            avoid.add(new PlacementPicker.Avoid(p.getX(), p.getZ(), claimHalfExtent(KIND_CAMP, 1)));
        }
        for (BlockPos p : PlacementPicker.place(raid,
                o[0], o[1], half, towers, MIN_GAP, avoid, 0, finder,
                TOWER_EXTENT, RaidManager.flatDryValidator(raid, 40, 16),
                claimHalfExtent(KIND_TOWER, 1))) {
            out.add(new WorldStructure(p.getX(), p.getY(), p.getZ(), KIND_TOWER, 1, ""));
            avoid.add(new PlacementPicker.Avoid(p.getX(), p.getZ(),
                    claimHalfExtent(KIND_TOWER, 1)));
        }
        // Ruins on the plain Overworld use a noise surface finder; elsewhere
        // they use the caller's finder.
        PlacementPicker.SurfaceFinder ruinNoise = ruinsMayFloat(map)
                ? RaidManager.noiseSurfaceFinder(raid, true, rng) : finder;
        for (BlockPos p : PlacementPicker.place(raid,
                o[0], o[1], half, ruins, MIN_GAP, avoid,
                ruinNoise, RUIN_EXTENT, ruinValidator(raid, map))) {
            out.add(new WorldStructure(p.getX(), p.getY(), p.getZ(), KIND_RUIN, 1,
                    ExfilCraftConfig.RUIN_TOWER_LOOT_TABLE.get()));
            avoid.add(new PlacementPicker.Avoid(p.getX(), p.getZ(), RUIN_EXTENT));
        }
        for (BlockPos p : PlacementPicker.place(raid,
                o[0], o[1], half, houses, MIN_GAP, avoid,
                ruinNoise, RUIN_HOUSE_EXTENT, ruinValidator(raid, map))) {
            out.add(new WorldStructure(p.getX(), p.getY(), p.getZ(), KIND_RUIN_HOUSE, 1,
                    ExfilCraftConfig.RUIN_HOUSE_LOOT_TABLE.get()));
            avoid.add(new PlacementPicker.Avoid(p.getX(), p.getZ(), RUIN_HOUSE_EXTENT));
        }
        // Same sky placement calls as generate(); the avoid list is not used here.
        List<BlockPos> clusterSites = FloatingIsles.pickSites(raid, og, half, isles);
        BlockPos cottageSite = cottageSite(raid, clusterSites);
        BlockPos arenaSite = arenaSite(raid, clusterSites);
        for (BlockPos p : clusterSites) {
            out.add(new WorldStructure(p.getX(), p.getY(), p.getZ(), KIND_SKY_ISLES,
                    p.equals(arenaSite) ? 3
                            : p.equals(cottageSite) ? 2
                            : 1,
                    ExfilCraftConfig.SKY_ISLES_LOOT_TABLE.get()));
        }
        for (BlockPos p : FloatingIsles.pickFloaterSites(raid, og, half, floaters, clusterSites)) {
            String lootId = FloatingIsles.floaterHasChest(raid, p.getX(), p.getZ())
                    ? ExfilCraftConfig.SKY_FLOATER_LOOT_TABLE.get() : "";
            out.add(new WorldStructure(p.getX(), p.getY(), p.getZ(), KIND_SKY_FLOATER, 1,
                    lootId));
        }
        data.setWorldStructures(out);
    }

    /**
     * Dispatches on kind. Any kind not matched here is built as a camp with chest and guards.
     */
    private static void placeStructure(ServerLevel raid, WorldStructure ws) {
        BlockPos c = new BlockPos(ws.x(), ws.y(), ws.z());
        if (ws.kindOrdinal() == KIND_TOWER) {
            PillagerTower.place(raid, c);
            return;
        }
        if (ws.kindOrdinal() == KIND_RUIN) {
            // The build result is ignored here, so a failed rebuild leaves the entry recorded.
            buildRuin(raid, mapFor(raid).orElse(null), ws);
            return;
        }
        if (ws.kindOrdinal() == KIND_RUIN_HOUSE) {
            buildRuinHouse(raid, mapFor(raid).orElse(null), ws);
            return;
        }
        if (ws.kindOrdinal() == KIND_SKY_ISLES) {
            FloatingIsles.submitBuild(raid, ws);
            return;
        }
        if (ws.kindOrdinal() == KIND_SKY_FLOATER) {
            FloatingIsles.submitFloater(raid, ws);
            return;
        }
        StructurePalette palette = paletteFor(raid);
        StructureGeometry.buildCamp(raid, c, ws.tier(), palette);
        // The chest position depends on the tier; an unparsable loot id gives a plain chest.
        placeLootChest(raid, chestPos(c, false, ws.tier()), ws.lootTable());
        int guards = ExfilCraftConfig.CAMP_GUARD_COUNT.get();
        // A guard count of zero or less spawns no guards.
        for (int n = 0; n < guards; n++) {
            spawnGuard(raid, EntityTypes.PILLAGER, c, n);
        }
    }

    /** Palette for the raid's dimension type; the Overworld palette when the
     *  map is unknown. */
    private static StructurePalette paletteFor(ServerLevel raid) {
        return mapFor(raid)
                .map(m -> StructurePalette.forDimension(m.dimensionTypeKey()))
                .orElse(StructurePalette.OVERWORLD);
    }

    /** Re-places every recorded structure from the persisted
     *  {@link RaidData#worldStructures}, resolving each site against the
     *  current terrain. */
    public static void rebuild(ServerLevel raid, RaidData data) {
        // idx -1: sites are resolved again but the persisted list is never rewritten.
        RaidMap map = mapFor(raid).orElse(null);
        for (WorldStructure ws : data.worldStructures()) {
            placeResolved(raid, map, data, -1, ws);
        }
    }

    /** Registers each recorded structure as a demand build, placed once its
     *  area is ready; a site that moves on placement rewrites the persisted
     *  list. */
    public static void rebuildDeferred(ServerLevel raid, RaidData data) {
        RaidMap map = mapFor(raid).orElse(null);
        List<WorldStructure> list = data.worldStructures();
        for (int i = 0; i < list.size(); i++) {
            final int idx = i;
            final WorldStructure ws = list.get(i);
            // Isle clusters and lone floaters register as "sky" builds with a
            // wider margin.
            boolean sky = isSkyIsleCluster(ws) || ws.kindOrdinal() == KIND_SKY_FLOATER;
            // Isle clusters claim 168, the same as claimHalfExtent for that kind. Floaters claim
            // 22. Sky builds get a 64-block margin, and all others 16.
            int half = isSkyIsleCluster(ws) ? 168 : claimHalfExtent(ws.kindOrdinal(), ws.tier());
            int margin = sky ? 64 : 16;
            DemandBuilds.register(raid, data, sky ? "sky" : "structure",
                    ws.x(), ws.z(), half, half, margin, idx,
                    () -> placeResolved(raid, map, data, idx, ws));
        }
    }

    /** Resolves a structure's surface site at placement time, rewriting the
     *  persisted list only when the site actually moved. */
    private static void placeResolved(ServerLevel raid, RaidMap map,
                                      RaidData data, int idx, WorldStructure ws) {
        // Sky structures place at their recorded positions.
        if (isSky(ws)) {
            placeStructure(raid, ws);
            return;
        }
        // With no map the recorded position is used unchanged. Ruins re-run the monument-aware
        // ruin site; camps and towers use the plain build site.
        BlockPos c = map == null ? null
                : isRuin(ws)
                        ? ruinSite(raid, map, data, ws.x(), ws.z(), ruinExtent(ws))
                        : RaidManager.netherSafeBuildSite(map, raid, ws.x(), ws.z(),
                        SITE_HEADROOM);
        WorldStructure resolved = c != null
                ? new WorldStructure(c.getX(), c.getY(), c.getZ(),
                        ws.kindOrdinal(), ws.tier(), ws.lootTable())
                : ws;
        // idx -1 (from rebuild) never rewrites the list. The persisted list is copied, patched and
        // set again only when the resolved site differs. If the list has shrunk past idx, the
        // rewrite is skipped but the structure is still placed.
        if (idx >= 0 && !resolved.equals(ws)) {
            List<WorldStructure> cur = new ArrayList<>(data.worldStructures());
            if (idx < cur.size()) {
                cur.set(idx, resolved);
                data.setWorldStructures(cur);
            }
        }
        placeStructure(raid, resolved);
    }

    /** Adds minimap markers for camps and towers; ruins and sky structures
     *  get none. */
    public static void appendMarkers(ServerLevel raid, RaidData data, int ox, int oz,
                                     List<RaidSnapshotPayload.StructureView> out) {
        for (WorldStructure ws : data.worldStructures()) {
            if (ws.kindOrdinal() == KIND_RUIN || ws.kindOrdinal() == KIND_RUIN_HOUSE
                    || isSky(ws)) continue;
            // Towers get marker kind 3 and camps kind 2. Positions are sent relative to ox/oz.
            int markerKind = ws.kindOrdinal() == KIND_TOWER ? 3 : 2;
            out.add(new RaidSnapshotPayload.StructureView(
                    ws.x() - ox, ws.z() - oz, ws.y(), ws.tier(),
                    ws.kindOrdinal(), markerKind));
        }
    }

    /** Re-applies each structure's persisted loot table to its chest; isle
     *  clusters are skipped. */
    public static void restampLoot(ServerLevel raid, RaidData data) {
        for (WorldStructure ws : data.worldStructures()) {
            // Entries with no loot id, such as towers and chestless floaters, are skipped along
            // with isle clusters.
            if (ws.lootTable().isEmpty() || isSkyIsles(ws)) continue;
            // Ruin towers and floaters scan the column at the recorded x/z. Camps and manors scan
            // the tier's chest offset taken from the origin, added to the recorded x/z.
            BlockPos rel = ws.kindOrdinal() == KIND_RUIN || isSky(ws)
                    ? BlockPos.ZERO
                    : chestPos(BlockPos.ZERO, false, ws.tier());
            int cx = ws.x() + rel.getX();
            int cz = ws.z() + rel.getZ();
            var table = lootKey(ws.lootTable());
            if (table == null) continue;
            // Loads the chunk so the block reads below see the real column.
            raid.getChunk(cx >> 4, cz >> 4);
            // Scan the column top-down for the loot chest.
            for (int y = raid.getMinY() + raid.getHeight() - 1;
                    y >= raid.getMinY(); y--) {
                BlockPos p = new BlockPos(cx, y, cz);
                if (!StructureGeometry.isLootChest(raid.getBlockState(p))) continue;
                RandomizableContainer.setBlockEntityLootTable(
                        raid, raid.getRandom(), p, table);
                break;
            }
        }
    }

    private static BlockPos chestPos(BlockPos c, boolean boss, int tier) {
        return StructureGeometry.chestPos(c, 0, 1, boss, tier);
    }

    private static void placeLootChest(ServerLevel raid, BlockPos at, String lootId) {
        var table = lootKey(lootId);
        if (table != null) {
            StructureGeometry.placeChest(raid, at, table);
        } else {
            StructureGeometry.set(raid, at, Blocks.CHEST.defaultBlockState());
        }
    }

    private static Optional<RaidMap> mapFor(ServerLevel raid) {
        // Dimension path "raid/foo" maps to "foo". Only the first slash splits, so "a/b/c" looks
        // up "b/c", and a path with no slash has no map.
        String path = raid.dimension().identifier().getPath();
        int slash = path.indexOf('/');
        if (slash < 0) return Optional.empty();
        return RaidMapRegistry.get(path.substring(slash + 1));
    }

    private static int campCount(ServerLevel raid) {
        return (isEnd(raid) ? ExfilCraftConfig.END_CAMP_COUNT : ExfilCraftConfig.WORLD_CAMP_COUNT).get();
    }

    /** Ruin tower count, rolled between the configured min and max from the
     *  raid origin on its own salt. */
    private static int ruinCount(ServerLevel raid) {
        boolean end = isEnd(raid);
        int min = (end ? ExfilCraftConfig.END_RUIN_TOWER_COUNT_MIN : ExfilCraftConfig.RUIN_TOWER_COUNT_MIN).get();
        int max = (end ? ExfilCraftConfig.END_RUIN_TOWER_COUNT_MAX : ExfilCraftConfig.RUIN_TOWER_COUNT_MAX).get();
        // Swapped bounds are reordered, and a max of zero or less gives no ruins. Example: min 1,
        // max 3 gives 1 + nextInt(3), so 1 to 3.
        int lo = Math.min(min, max);
        int hi = Math.max(min, max);
        if (hi <= 0) return 0;
        int[] o = origin(raid);
        // The roll is keyed on the origin and this salt; buildRuin uses the same salt keyed on the
        // structure position instead.
        return lo + (hi > lo
                ? RaidRng.forPos(raid, 0x6A09E667F3BCC909L, o[0], o[1]).nextInt(hi - lo + 1) : 0);
    }

    /** Ruined manor count — {@link #ruinCount}'s twin on its own salt. */
    private static int ruinHouseCount(ServerLevel raid) {
        boolean end = isEnd(raid);
        int min = (end ? ExfilCraftConfig.END_RUIN_HOUSE_COUNT_MIN : ExfilCraftConfig.RUIN_HOUSE_COUNT_MIN).get();
        int max = (end ? ExfilCraftConfig.END_RUIN_HOUSE_COUNT_MAX : ExfilCraftConfig.RUIN_HOUSE_COUNT_MAX).get();
        int lo = Math.min(min, max);
        int hi = Math.max(min, max);
        if (hi <= 0) return 0;
        int[] o = origin(raid);
        return lo + (hi > lo
                ? RaidRng.forPos(raid, 0xBB67AE8584CAA73BL, o[0], o[1]).nextInt(hi - lo + 1) : 0);
    }

    /** Builds a ruined manor at the structure's position (see {@link RuinHouse}). */
    private static boolean buildRuinHouse(ServerLevel raid, @Nullable RaidMap map, WorldStructure ws) {
        ResourceKey<DimensionType> dim = map != null
                ? map.dimensionTypeKey() : ModDimensions.RAID_TYPE;
        // The RNG is keyed on the structure position, so a site moved by placeResolved builds from
        // a different key.
        return RuinHouse.build(raid, dim, new BlockPos(ws.x(), ws.y(), ws.z()),
                RaidRng.forPos(raid, 0xBB67AE8584CAA73BL, ws.x(), ws.z()));
    }

    /** Builds a ruin tower at the structure's position — see {@link
     *  RuinTower#build}. */
    private static boolean buildRuin(ServerLevel raid, @Nullable RaidMap map, WorldStructure ws) {
        ResourceKey<DimensionType> dim = map != null
                ? map.dimensionTypeKey() : ModDimensions.RAID_TYPE;
        return RuinTower.build(raid, dim, new BlockPos(ws.x(), ws.y(), ws.z()),
                RaidRng.forPos(raid, 0x6A09E667F3BCC909L, ws.x(), ws.z()));
    }

    /** No footprint check in the deep dark; elsewhere the water-tolerant
     *  validator (see {@link RaidManager#waterTolerantValidator}). */
    private static PlacementPicker.@Nullable FootprintValidator ruinValidator(ServerLevel raid, RaidMap map) {
        // A null validator means no footprint check at all.
        return isDeepDark(map) ? null
                : RaidManager.waterTolerantValidator(raid);
    }

    /** True on the plain Overworld raid dimension type only. */
    private static boolean ruinsMayFloat(RaidMap map) {
        return map.dimensionTypeKey().equals(ModDimensions.RAID_TYPE);
    }

    /** Surface finder for the ruin passes: on the plain Overworld
     *  {@link RaidManager#surfacePos} with water allowed, elsewhere
     *  {@link #surfaceFinder}. */
    private static PlacementPicker.SurfaceFinder ruinSurfaceFinder(RaidMap map) {
        if (!ruinsMayFloat(map)) return surfaceFinder(map);
        // Water columns count as surface here, so Overworld ruins may sit over water.
        return (level, ox, oz, half) ->
                RaidManager.surfacePos(level, ox, oz, half, true);
    }

    /** The litter surface finder, or in the deep dark the litter surface of a
     *  random column within the area. */
    private static PlacementPicker.SurfaceFinder surfaceFinder(RaidMap map) {
        if (!isDeepDark(map)) return RaidManager.litterSurfaceFinder(map);
        return (level, ox, oz, half) -> {
            // Example: half 16 gives nextInt(33) - 16, an offset of -16 to 16 on each axis. The
            // chunk is loaded before the column is read.
            int x = ox + level.getRandom().nextInt(half * 2 + 1) - half;
            int z = oz + level.getRandom().nextInt(half * 2 + 1) - half;
            level.getChunk(x >> 4, z >> 4);
            return RaidManager.litterColumnSurface(map, level, x, z);
        };
    }

    /** Ruin/manor site for one XZ: the {@link RaidManager#netherSafeBuildSite}
     *  column, unless the footprint padded by {@link #MONUMENT_CLEARANCE}
     *  overlaps a monument claim — then the site is pushed just outside the
     *  claim along the axis with the smaller overlap. */
    private static @Nullable BlockPos ruinSite(ServerLevel raid, RaidMap map, RaidData data,
                                               int x, int z, int extent) {
        // Water is allowed as a build site only on the plain Overworld.
        boolean water = ruinsMayFloat(map);
        BlockPos at = RaidManager.netherSafeBuildSite(map, raid, x, z,
                SITE_HEADROOM, false, water);
        // With no raid data there are no monument claims to test, so the plain column site stands.
        if (at == null || data == null) return at;
        for (Monument m : data.monuments()) {
            PlacementPicker.Avoid claim = RaidClaims.monumentClaim(m);
            if (!claim.overlapsFootprint(at.getX() - (extent + MONUMENT_CLEARANCE),
                    at.getZ() - (extent + MONUMENT_CLEARANCE), at.getX() + (extent + MONUMENT_CLEARANCE),
                    at.getZ() + (extent + MONUMENT_CLEARANCE))) continue;
            int dx = at.getX() - claim.x();
            int dz = at.getZ() - claim.z();
            // Example: claim.hx() 29 and a ruin tower (extent 16) give outX = 29 + 16 + 12 + 1 =
            // 58. With dx 10 and dz 40, overX is 48 and overZ is 18, so the site moves along Z to
            // claim.z() + 58.
            int outX = claim.hx() + (extent + MONUMENT_CLEARANCE) + 1;
            int outZ = claim.hz() + (extent + MONUMENT_CLEARANCE) + 1;
            int overX = outX - Math.abs(dx);
            int overZ = outZ - Math.abs(dz);
            int nx = at.getX();
            int nz = at.getZ();
            if (overX <= overZ) {
                // A site exactly on the claim axis (dx or dz of 0) is pushed to the positive side.
                nx = claim.x() + (dx < 0 ? -outX : outX);
            } else {
                nz = claim.z() + (dz < 0 ? -outZ : outZ);
            }
            ExfilCraft.LOGGER.info(
                    "Ruin at ({}, {}) sat on the ocean monument — moved to ({}, {})",
                    at.getX(), at.getZ(), nx, nz);
            // Only the first overlapping monument moves the site. The moved column is returned
            // without another overlap check, and is null when that column has no build site.
            return RaidManager.netherSafeBuildSite(map, raid, nx, nz,
                    SITE_HEADROOM, false, water);
        }
        return at;
    }

    private static int ruinExtent(WorldStructure ws) {
        return ws.kindOrdinal() == KIND_RUIN_HOUSE ? RUIN_HOUSE_EXTENT : RUIN_EXTENT;
    }

    public static boolean isSkyIsleCluster(WorldStructure ws) {
        return ws.kindOrdinal() == KIND_SKY_ISLES;
    }

    /** Horizontal claim half-extent for one structure kind. */
    public static int claimHalfExtent(int kindOrdinal, int tier) {
        return switch (kindOrdinal) {
            // Camp claims grow with tier through the bunker half-extent plus one block.
            case KIND_CAMP -> StructureGeometry.bunkerHalfExtent(tier) + 1;
            case KIND_TOWER -> 40;
            case KIND_RUIN -> RUIN_EXTENT;
            case KIND_RUIN_HOUSE -> RUIN_HOUSE_EXTENT;
            case KIND_SKY_ISLES -> 168;
            case KIND_SKY_FLOATER -> 22;
            // Unknown kinds fall back to a 12-block claim.
            default -> MONUMENT_CLEARANCE;
        };
    }

    /** Vertical claim extent for one structure kind. */
    public static int claimHeight(int kindOrdinal) {
        return switch (kindOrdinal) {
            case KIND_TOWER -> OUTPOST_HEIGHT;
            case KIND_RUIN -> ExfilCraftConfig.RUIN_TOWER_HEIGHT_MAX.get();
            case KIND_RUIN_HOUSE -> ExfilCraftConfig.RUIN_HOUSE_WALL_HEIGHT_MAX.get();
            case KIND_SKY_ISLES -> 48;
            case KIND_SKY_FLOATER -> 16;
            // Camps and any unknown kind claim 4 blocks of height.
            default -> CAMP_HEIGHT;
        };
    }

    public static boolean isSkyIsles(WorldStructure ws) {
        return ws.kindOrdinal() == KIND_SKY_ISLES;
    }

    /** A structure of either sky kind, isle cluster or lone floater. */
    public static boolean isSky(WorldStructure ws) {
        return ws.kindOrdinal() == KIND_SKY_ISLES || ws.kindOrdinal() == KIND_SKY_FLOATER;
    }

    public static boolean isRuinTower(WorldStructure ws) {
        return ws.kindOrdinal() == KIND_RUIN;
    }

    public static boolean isRuinHouse(WorldStructure ws) {
        return ws.kindOrdinal() == KIND_RUIN_HOUSE;
    }

    /** The cluster site with the smallest main-isle radius hosts the cottage. */
    private static @Nullable BlockPos cottageSite(ServerLevel raid, List<BlockPos> clusterSites) {
        BlockPos best = null;
        int bestR = Integer.MAX_VALUE;
        for (BlockPos p : clusterSites) {
            int r = FloatingIsles.mainRadiusAt(raid, p.getX(), p.getZ());
            // Strict comparison, so among equal radii the first site in list order wins.
            if (r < bestR) { bestR = r; best = p; }
        }
        return best;
    }

    /** The cluster site with the largest main-isle radius hosts the arena. */
    private static @Nullable BlockPos arenaSite(ServerLevel raid, List<BlockPos> clusterSites) {
        BlockPos best = null;
        int bestR = Integer.MIN_VALUE;
        for (BlockPos p : clusterSites) {
            int r = FloatingIsles.mainRadiusAt(raid, p.getX(), p.getZ());
            if (r > bestR) { bestR = r; best = p; }
        }
        return best;
    }

    /** Drop-avoid radius around sky structures; zero for every other kind. */
    public static int skyDropAvoid(WorldStructure ws) {
        // Isle clusters get 176, which is 8 more than their 168 claim; floaters get 48.
        if (ws.kindOrdinal() == KIND_SKY_ISLES) return 176;
        if (ws.kindOrdinal() == KIND_SKY_FLOATER) return 48;
        return 0;
    }

    public static boolean isRuin(WorldStructure ws) {
        return isRuinTower(ws) || isRuinHouse(ws);
    }

    private static boolean isDeepDark(RaidMap map) {
        return map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE);
    }

    private static boolean isOverworld(ServerLevel raid) {
        return mapFor(raid).map(m -> m.dimensionTypeKey()
                .equals(ModDimensions.RAID_TYPE)).orElse(false);
    }

    private static boolean isEnd(ServerLevel raid) {
        return mapFor(raid).map(m -> m.dimensionTypeKey()
                .equals(ModDimensions.RAID_END_TYPE)).orElse(false);
    }

    private static int[] origin(ServerLevel raid) {
        // Live per-raid origin (see RaidManager.effectiveOrigin).
        return RaidManager.effectiveOrigin(raid);
    }

    private static ResourceKey<LootTable> lootKey(String id) {
        Identifier loc = Identifier.tryParse(id);
        // A malformed id yields null. Callers then skip restamping or place a chest with no table.
        return loc == null ? null : ResourceKey.create(Registries.LOOT_TABLE, loc);
    }

    /** True when at least 55% of the 9×5×9 box above {@code c} is air. */
    private static boolean openSite(ServerLevel raid, BlockPos c) {
        final int r = 4;
        final int h = 5;
        int air = 0;
        int total = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                for (int dy = 1; dy <= h; dy++) {
                    m.set(c.getX() + dx, c.getY() + dy, c.getZ() + dz);
                    total++;
                    if (raid.getBlockState(m).isAir()) air++;
                }
            }
        }
        // Integer percentage over 9 × 9 × 5 = 405 cells. 223 air cells give 55 and pass; 222 give
        // 54 and fail.
        return total > 0 && air * 100 / total >= 55;
    }

    /** Spawns one camp guard inside the structure at {@code c}, with the usual
     *  {@link RaidMobTuning} treatment. */
    private static void spawnGuard(ServerLevel raid, EntityType<?> type, BlockPos c, int n) {
        if (type == null) return;
        // Types that cannot be created, or do not create a Mob, spawn nothing.
        if (!(type.create(raid, EntitySpawnReason.EVENT) instanceof Mob mob)) return;
        BlockPos at = StructureGeometry.offsetInterior(c, n);
        // The +0.5 centres the mob on the block; the yaw is random within 0 to 360 degrees.
        mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                raid.getRandom().nextFloat() * 360f, 0f);
        mob.finalizeSpawn(raid, raid.getCurrentDifficultyAt(at),
                EntitySpawnReason.EVENT, null);
        RaidMobTuning.applyNightStrength(mob, raid);
        RaidMobTuning.applyNetherPillagerGear(mob, raid);
        RaidMobTuning.applyPillagerWeapon(mob, raid);
        // The mob enters the level before boarding or relocation and before anchoring.
        raid.addFreshEntityWithPassengers(mob);
        PillagerBoats.boardOrRelocate(raid, mob, at);
        // The anchor is the camp centre in X and Z at the guard's own height.
        StructureGeometry.anchorGuardian(mob,
                new BlockPos(c.getX(), at.getY(), c.getZ()));
    }
}
