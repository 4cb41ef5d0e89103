package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Buries loot chests just below the ground of the maps that have buried
 * treasure — the overworld and nether raid layouts. Each chest gets a cap of
 * dirt (or netherrack in the nether raid) above it and the configured buried
 * loot table.
 *
 * <p>Each cache's location is persisted in {@link RaidData}, so the same spread
 * is placed again after a restart or chunk reload (see {@link #rebuild}).</p>
 */
public final class BuriedCaches {
    /** How far below the ground the chest is buried, in blocks. */
    private static final int BURY_DEPTH = 2;

    /** How close (in blocks, horizontally) a chest block entity must be to a persisted
     *  {@link BuriedCache} position to count as one. */
    private static final int CACHE_POS_TOLERANCE = 24;

    /** Base order for demand rebuilds of buried caches. */
    private static final int ORDER_BASE = 3_000_000;

    private BuriedCaches() {}

    /**
     * Whether {@code map} buries loot chests underground. The overworld-content
     * and nether layouts do.
     */
    public static boolean buriesTreasure(RaidMap map) {
        // A null map counts as no buried treasure, so callers may pass an unresolved map.
        return map != null && (map.overworldContent() || "nether".equals(map.id()));
    }

    /** Generate and persist buried caches for a freshly-generated map. No-op if already
     *  generated (so a restart preserves the same spread) or the map doesn't bury loot. */
    public static void generate(ServerLevel raid, RaidData data) {
        final RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (!buriesTreasure(map)) return;
        // A non-empty list means the caches were already placed. An empty list, including one left
        // by a pick that found no spots, is generated again on the next call.
        if (!data.buriedCaches().isEmpty()) return; // preserve the original spread

        final int count = ExfilCraftConfig.BURIED_CHEST_COUNT.get();
        // Leaves the persisted list untouched, unlike plan, which stores an empty list.
        if (count <= 0) { return; }

        // Half-extent of the placement area, never below 1: mapSize 200 gives 100, and mapSize 1
        // gives 1, not 0.
        final int half = Math.max(1, map.mapSize() / 2);
        final int[] c = RaidManager.originForPublic(data, map);

        // Keep buried loot clear of the scattered loot containers.
        final List<PlacementPicker.Avoid> avoid = new java.util.ArrayList<>();
        for (var sc : data.scatterContainers()) {
            // Four-block keep-out radius around each scattered container.
            avoid.add(new PlacementPicker.Avoid(sc.x(), sc.z(), 4));
        }

        final List<BuriedCache> out = new java.util.ArrayList<>();
        for (BlockPos surface : PlacementPicker.place(raid, c[0], c[1], half, count, 0, avoid,
                RaidManager.litterSurfaceFinder(map))) {
            // The chest sits BURY_DEPTH below the picked surface: surface y 64 puts the chest at
            // 62 and the cap at 63.
            final BlockPos at = surface.below(BURY_DEPTH);
            buryAndStamp(raid, at);
            out.add(new BuriedCache(at.getX(), at.getY(), at.getZ()));
        }
        data.setBuriedCaches(out);
    }

    /**
     * Choose buried-loot positions without writing to the world, using the given surface
     * finder, and persist them. Avoids the scattered loot containers.
     */
    public static void plan(ServerLevel raid, RaidData data, PlacementPicker.SurfaceFinder finder) {
        final RaidMap map = RaidManager.mapForLevelPublic(raid);
        if (!buriesTreasure(map)) return;
        final int count = ExfilCraftConfig.BURIED_CHEST_COUNT.get();
        // Stores an empty list so no stale spread survives a count of zero.
        if (count <= 0) { data.setBuriedCaches(List.of()); return; }
        final int half = Math.max(1, map.mapSize() / 2);
        final int[] c = RaidManager.originForPublic(data, map);
        final List<PlacementPicker.Avoid> avoid = new java.util.ArrayList<>();
        for (var sc : data.scatterContainers()) {
            avoid.add(new PlacementPicker.Avoid(sc.x(), sc.z(), 4));
        }
        final List<BuriedCache> out = new java.util.ArrayList<>();
        // Positions come from the caller's finder. No blocks are written here.
        for (BlockPos surface : PlacementPicker.place(raid, c[0], c[1], half, count, 0, avoid, finder)) {
            final BlockPos at = surface.below(BURY_DEPTH);
            out.add(new BuriedCache(at.getX(), at.getY(), at.getZ()));
        }
        data.setBuriedCaches(out);
    }

    /** True if {@code pos} in a buried-treasure raid map holds a container with the buried
     *  loot table that lies near a persisted buried cache. */
    public static boolean isCacheAt(ServerLevel raid, BlockPos pos) {
        if (!ModDimensions.isRaidLevel(raid.dimension())) return false;
        if (!buriesTreasure(RaidManager.mapForLevelPublic(raid))) return false;
        // Not buried loot unless the block entity carries the configured buried-loot table.
        // A player chest has no loot table.
        if (!(raid.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity be)) return false;
        final net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> table =
                lootKey(ExfilCraftConfig.BURIED_CHEST_LOOT_TABLE.get());
        // An unparseable configured id yields null, so no chest counts as a cache.
        if (table == null || !table.equals(be.getLootTable())) return false;
        // ...and we actually buried one near here. The persisted positions are the source
        // of truth, so this also holds after a restart. Loose horizontal tolerance, see
        // CACHE_POS_TOLERANCE.
        for (BuriedCache c : RaidData.get(raid).buriedCaches()) {
            // Only x and z are compared. Height is ignored because buryOne may rebuild the chest
            // at a different y than the one stored.
            if (Math.abs(c.x() - pos.getX()) <= CACHE_POS_TOLERANCE
                    && Math.abs(c.z() - pos.getZ()) <= CACHE_POS_TOLERANCE) return true;
        }
        return false;
    }

    /**
     * Re-place every persisted buried cache without rolling new positions.
     */
    public static void rebuild(ServerLevel raid, RaidData data) {
        final RaidMap map = RaidManager.mapForLevelPublic(raid);
        // Map can be null here. buryOne then uses the stored position as is.
        for (BuriedCache cache : data.buriedCaches()) {
            buryOne(raid, map, cache);
        }
    }

    /** Register one demand build per persisted cache. */
    public static void submitRebuild(ServerLevel raid, RaidData data) {
        final RaidMap map = RaidManager.mapForLevelPublic(raid);
        // Snapshot, so the list and the indices used for ordering stay fixed while registering.
        // Orders run 3_000_000, 3_000_001 and so on.
        final List<BuriedCache> all = List.copyOf(data.buriedCaches());
        for (int i = 0; i < all.size(); i++) {
            BuriedCache cache = all.get(i);
            com.renrito.exfilcraft.raid.DemandBuilds.register(raid, data, "cache", cache.x(), cache.z(), 0, 0, ORDER_BASE + i,
                    () -> buryOne(raid, map, cache));
        }
    }

    /** Bury the chest + cap for {@code cache}, re-sited onto the current surface when possible. */
    private static void buryOne(ServerLevel raid, RaidMap map, BuriedCache cache) {
        // Use a safe build site above the stored column if one is found; otherwise fall back
        // to the stored position.
        final BlockPos site = (map != null)
                ? RaidManager.netherSafeBuildSite(map, raid, cache.x(), cache.z(), BURY_DEPTH)
                : null;
        // Mirrors generate: BURY_DEPTH below the chosen surface, else the exact stored block.
        final BlockPos at = (site != null) ? site.below(BURY_DEPTH)
                : new BlockPos(cache.x(), cache.y(), cache.z());
        // Loads the target chunk before writing. Chunk coordinates use >> 4, so x = -1 falls in
        // chunk -1, not 0.
        raid.getChunk(at.getX() >> 4, at.getZ() >> 4);
        buryAndStamp(raid, at);
    }

    /** Place the buried chest + cap and assign the buried loot table. */
    private static void buryAndStamp(ServerLevel raid, BlockPos at) {
        // The chest must exist before setBlockEntityLootTable, which acts on the block entity at
        // this position.
        StructureGeometry.set(raid, at, Blocks.CHEST.defaultBlockState());
        final BlockState cap = raid.dimensionTypeRegistration().is(ModDimensions.RAID_NETHER_TYPE)
                ? Blocks.NETHERRACK.defaultBlockState() : Blocks.DIRT.defaultBlockState();
        // With BURY_DEPTH 2 this runs once (dy 1), capping only the block directly above the
        // chest.
        for (int dy = 1; dy < BURY_DEPTH; dy++) {
            StructureGeometry.set(raid, at.above(dy), cap);
        }
        final net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> table =
                lootKey(ExfilCraftConfig.BURIED_CHEST_LOOT_TABLE.get());
        if (table != null) {
            // Skipped when the id fails to parse. The chest is then empty and isCacheAt never
            // matches it.
            net.minecraft.world.RandomizableContainer.setBlockEntityLootTable(
                    raid, raid.getRandom(), at, table);
        }
    }

    private static net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> lootKey(String id) {
        // tryParse gives null for a malformed id instead of throwing.
        final net.minecraft.resources.Identifier loc = net.minecraft.resources.Identifier.tryParse(id);
        return loc == null ? null : net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.LOOT_TABLE, loc);
    }
}
