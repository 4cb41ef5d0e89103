package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.json.ZoneLootTier;
import com.renrito.exfilcraft.events.BunkerDoorLockHandler;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

/**
 * Static helpers that place a raid bunker's structures, its boss reward chests and its loot
 * tables; every public entry returns at once when zone structures are off.
 */
public final class ZoneStructures {

    /** Minimum height reserved above the bunker centre. */
    private static final int BUNKER_SURFACE_HEIGHT = 8;

    /** Horizontal radius around the bunker centre searched for schematic loot chests. */
    private static final int SCHEMATIC_RESTAMP_RADIUS = 24;

    private ZoneStructures() {}

    /** Bunker footprint extent for zone placement — reserves room for grid-built rooms. */
    public static int[] bunkerExtent(int tier) {
        int[] schem = SchematicLibrary.maxExtent(tier);
        // Never narrower than 27 blocks each way, whatever the tier's own geometry says.
        int half = Math.max(StructureGeometry.bunkerOuterHalf(tier), 27);
        half = Math.max(half, Math.max(schem[0], schem[1]));
        int above = Math.max(BUNKER_SURFACE_HEIGHT, schem[2]);
        // Layout is {half X, half Z, height above, 64}; index 3 is always 64. Example: outer half
        // 20 and schematic extent {30, 12, 5} give {30, 30, 8, 64}.
        return new int[] { half, half, above, 64 };
    }

    /** Supports an overworld structure's footprint with terrain so it doesn't float. */
    private static void grounded(ServerLevel raid, @Nullable BoundingBox box) {
        if (box != null && isOverworld(raid)) TerrainBeard.support(raid, List.of(box));
    }

    /**
     * Places the bunker's structure. Some bunkers get a schematic centrepiece; with
     * {@code multi_level_bunkers} on overworld map raids a surface structure (bespoke room or generic box)
     * is placed and the bunker rooms are generated from it. Otherwise the single-level structure is used.
     */
    public static void buildForBunker(ServerLevel raid, Bunker bunker, RandomSource rng) {
        buildForBunker(raid, bunker, rng, false);
    }

    /**
     * With {@code lootless} true, the multi-level bunker rooms are generated without loot and the
     * cleared bunker doors are opened.
     */
    public static void buildForBunker(ServerLevel raid, Bunker bunker, RandomSource rng, boolean lootless) {
        if (!ExfilCraftConfig.ZONE_STRUCTURES_ENABLED.get()) return;
        BlockPos c;
        // Integer.MIN_VALUE marks a bunker with no recorded Y.
        if (bunker.y() != Integer.MIN_VALUE) {
            // A fixed Y was recorded: anchor the bunker there, loading its chunk first.
            raid.getChunk(bunker.centerX() >> 4, bunker.centerZ() >> 4);
            c = new BlockPos(bunker.centerX(), bunker.y(), bunker.centerZ());
        } else {
            // No fixed Y: use the map's surface column, falling back to the level surface.
            c = mapFor(raid)
                    .map(m -> RaidManager.litterColumnSurface(m, raid, bunker.centerX(), bunker.centerZ()))
                    .orElse(null);
            if (c == null) {
                c = RaidManager.surfacePos(raid, bunker.centerX(), bunker.centerZ(), 0);
            }
        }
        boolean schematic = usesSchematicCenterpiece(raid, bunker);
        if (schematic) {
            BoundingBox box = SchematicLibrary.placeRandom(raid, c, bunker.tier(), rng, true);
            if (box != null) {
                // Chests are stripped now and placed only when the boss reward spawns.
                deferSchematicChests(raid, box, bunker);
                grounded(raid, box);
                return;
            }
        }
        StructurePalette palette = paletteFor(raid);
        // A schematic that failed to place leaves schematic true, so this falls to the
        // single-level bunker, matching hasGridBunker's answer of false.
        if (isOverworld(raid) && !schematic && ExfilCraftConfig.MULTI_LEVEL_BUNKERS_ENABLED.get()) {
            BoundingBox surface;
            if (BunkerRooms.stampSurfaceRoom(raid, bunker)) {
                surface = BunkerRooms.surfaceRoomBox(raid, bunker);
            } else {
                // No bespoke surface room: build a generic bunker at the surface column.
                BlockPos sc = BunkerRooms.surfaceBunkerColumn(c, bunker.tier());
                StructureGeometry.buildBunker(raid, sc, bunker.tier(), palette, false, true);
                surface = StructureGeometry.bunkerBox(sc, bunker.tier());
            }
            // Runs after the surface structure exists, since the rooms are generated from it;
            // lootless skips their loot.
            BunkerRooms.generate(raid, bunker, c, !lootless);
            if (lootless) BunkerDoorLockHandler.openClearedBunkerDoors(raid, bunker);
            grounded(raid, surface);
        } else {
            StructureGeometry.buildBunker(raid, c, bunker.tier(), palette, false);
            grounded(raid, StructureGeometry.bunkerBox(c, bunker.tier()));
        }
    }

    /**
     * Places the boss reward chests: the deferred schematic chests near the bunker if there are any,
     * otherwise one chest per tier (at least one) in a row on the best floor found.
     */
    public static void spawnBossReward(ServerLevel raid, Bunker bunker, BlockPos near) {
        if (!ExfilCraftConfig.ZONE_STRUCTURES_ENABLED.get()) return;
        // Deferred schematic chests replace the generated chest row entirely.
        if (placeDeferredChests(raid, bunker)) return;
        // Tier 0 or below still gets one chest.
        int n = Math.max(1, bunker.tier());

        // Prefer the grid bunker's vault floor, then its boss room floor.
        BlockPos base = null;
        if (hasGridBunker(raid, bunker)) {
            base = BunkerRooms.vaultRewardFloor(raid, bunker);
            if (base == null) base = BunkerRooms.bossRoomFloor(raid, bunker);
        }
        if (base == null && bunker.y() != Integer.MIN_VALUE) {
            // Fixed-Y bunkers: use the recorded anchor.
            raid.getChunk(bunker.centerX() >> 4, bunker.centerZ() >> 4);
            base = new BlockPos(bunker.centerX(), bunker.y(), bunker.centerZ());
        }
        if (base == null) {
            // Otherwise the bunker's interior floor, then the floor below the given position.
            base = StructureGeometry.bunkerInteriorFloor(raid, bunker.centerX(), bunker.centerZ());
        }
        if (base == null) {
            base = floorAt(raid, near.getX(), near.getY(), near.getZ());
        }
        for (int i = 0; i < n; i++) {
            // Spreads chests outward from the base column: i = 0,1,2,3,4 gives dx = 0,-1,1,-2,2.
            int dx = (i % 2 == 0 ? 1 : -1) * ((i + 1) / 2);
            // Each chest is dropped onto its own floor from the base height, so uneven ground
            // doesn't leave chests floating.
            BlockPos at = floorAt(raid, base.getX() + dx, base.getY(), base.getZ());
            StructureGeometry.placeChest(raid, at, centerTable(bunker.tier()));
        }
    }

    /** Strips every loot chest from a just-placed schematic box, recording each as deferred. */
    private static void deferSchematicChests(ServerLevel raid, BoundingBox box, Bunker bunker) {
        RaidData data = RaidData.get(raid);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = box.minY(); y <= box.maxY(); y++) {
            for (int x = box.minX(); x <= box.maxX(); x++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    p.set(x, y, z);
                    if (StructureGeometry.isLootChest(raid.getBlockState(p))) {
                        // Recorded before the block is cleared; placeDeferredChests restores
                        // exactly these positions.
                        data.addDeferredBossChest(p.asLong());
                        // UPDATE_CLIENTS only: clients see the change without neighbour block
                        // updates.
                        raid.setBlock(p.immutable(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /** Places (and forgets) every deferred chest near this bunker; true if any was placed. */
    private static boolean placeDeferredChests(ServerLevel raid, Bunker bunker) {
        RaidData data = RaidData.get(raid);
        int r = SCHEMATIC_RESTAMP_RADIUS;
        boolean any = false;
        // Iterates a copy because entries are removed inside the loop.
        for (long packed : new ArrayList<>(data.deferredBossChests())) {
            BlockPos at = BlockPos.of(packed);
            // Square test, the same 24-block radius restampSchematicBox scans.
            if (Math.abs(at.getX() - bunker.centerX()) > r || Math.abs(at.getZ() - bunker.centerZ()) > r) continue;
            // The chest's chunk may not be loaded.
            raid.getChunk(at.getX() >> 4, at.getZ() >> 4);
            StructureGeometry.placeChest(raid, at, centerTable(bunker.tier()));
            data.removeDeferredBossChest(packed);
            any = true;
        }
        return any;
    }

    /** Scans down from {@code yStart} for the first spot standing on a dry, collidable block; {@code yStart} if none. */
    private static BlockPos floorAt(ServerLevel raid, int x, int yStart, int z) {
        raid.getChunk(x >> 4, z >> 4);
        // Stops one above the minimum Y so the block below stays inside the level.
        for (int y = yStart; y > raid.getMinY(); y--) {
            BlockPos p = new BlockPos(x, y, z);
            BlockPos below = p.below();
            // Needs a dry block with a collision shape underneath; water or air does not count as
            // floor.
            if (raid.getFluidState(below).isEmpty() && !raid.getBlockState(below).getCollisionShape(raid, below).isEmpty()) {
                return p;
            }
        }
        // No floor found: keeps the starting height.
        return new BlockPos(x, yStart, z);
    }

    /** True when the level's map uses the raid overworld dimension type. */
    private static boolean isOverworld(ServerLevel raid) {
        // Non-raid levels are never treated as overworld.
        return mapFor(raid).map(m -> m.dimensionTypeKey().equals(ModDimensions.RAID_TYPE)).orElse(false);
    }

    /** Deterministic per-bunker roll: true when the bunker gets a schematic centrepiece. */
    static boolean usesSchematicCenterpiece(ServerLevel raid, Bunker bunker) {
        // Nether maps never get a schematic centrepiece.
        if (!ExfilCraftConfig.ZONE_SCHEMATICS_ENABLED.get() || isNether(raid)) return false;
        int schematics = SchematicLibrary.poolSize(bunker.tier());
        if (schematics <= 0) return false;
        // Gives a schematic with odds pool/(pool+1), e.g. 3 of 4 for a pool of 3. hasGridBunker
        // repeats this roll, so it has to answer the same way for a bunker each time.
        return RaidRng.forPos(raid, -5392644606282761339L, bunker.centerX(), bunker.centerZ())
                .nextInt(schematics + 1) < schematics;
    }

    /**
     * True when this bunker is built as a generated multi-level grid: overworld map, structures on,
     * multi-level bunkers on, and no schematic centrepiece.
     */
    public static boolean hasGridBunker(ServerLevel raid, Bunker bunker) {
        return isOverworld(raid)
                && ExfilCraftConfig.ZONE_STRUCTURES_ENABLED.get()
                && ExfilCraftConfig.MULTI_LEVEL_BUNKERS_ENABLED.get()
                && !usesSchematicCenterpiece(raid, bunker);
    }

    private static boolean isNether(ServerLevel raid) {
        return mapFor(raid)
                .map(m -> m.dimensionTypeKey().equals(ModDimensions.RAID_NETHER_TYPE))
                .orElse(false);
    }

    /** Loot table for a bunker's centrepiece chests at the given tier. */
    static ResourceKey<LootTable> centerTable(int tier) {
        return centerTableFromJson(tier);
    }

    /**
     * Picks the zone loot tier entry for {@code tier}, else the nearest end of the loaded range;
     * falls back to simple dungeon loot.
     */
    private static ResourceKey<LootTable> centerTableFromJson(int tier) {
        Collection<ZoneLootTier> entries = ZoneLootTier.LOADER.values().values();
        ZoneLootTier match = null;
        ZoneLootTier lowest = null;
        ZoneLootTier highest = null;
        for (var e : entries) {
            if (e.tier() == tier) match = e;
            if (lowest == null || e.tier() < lowest.tier()) lowest = e;
            if (highest == null || e.tier() > highest.tier()) highest = e;
        }
        var chosen = match;
        // Below the lowest loaded tier takes the lowest; any other unmatched tier, even one inside
        // the range, takes the highest.
        if (chosen == null && lowest != null) chosen = tier < lowest.tier() ? lowest : highest;
        // No tier entries loaded at all.
        if (chosen == null) return BuiltInLootTables.SIMPLE_DUNGEON;
        var id = Identifier.tryParse(chosen.lootTable());
        // Unparseable loot table id also falls back.
        if (id == null) return BuiltInLootTables.SIMPLE_DUNGEON;
        return ResourceKey.create(Registries.LOOT_TABLE, id);
    }

    private static StructurePalette paletteFor(ServerLevel raid) {
        return mapFor(raid)
                .map(m -> StructurePalette.forDimension(m.dimensionTypeKey()))
                .orElse(StructurePalette.OVERWORLD);
    }

    /** "exfilcraft:raid/harbor" → registered map "harbor" (empty for non-raid levels). */
    private static Optional<RaidMap> mapFor(ServerLevel raid) {
        // Only the path after the first slash names the map; a path with no slash is not a raid
        // level.
        String path = raid.dimension().identifier().getPath();
        int slash = path.indexOf('/');
        if (slash < 0) return Optional.empty();
        return RaidMapRegistry.get(path.substring(slash + 1));
    }

    /** Re-assigns the centre loot table to this bunker's loot chests. */
    public static void restampLoot(ServerLevel raid, Bunker bunker) {
        if (!ExfilCraftConfig.ZONE_STRUCTURES_ENABLED.get()) return;
        // The branch depends on this bunker's own schematic roll, the same one buildForBunker uses.
        if (usesSchematicCenterpiece(raid, bunker)) {
            restampSchematicBox(raid, bunker);
            return;
        }
        int n = Math.max(1, bunker.tier());
        for (int i = 0; i < n; i++) {
            // Relative to ZERO, so the offset adds straight onto the bunker centre.
            BlockPos rel = StructureGeometry.chestPos(BlockPos.ZERO, i, n, true, bunker.tier());
            int cx = bunker.centerX() + rel.getX();
            int cz = bunker.centerZ() + rel.getZ();
            raid.getChunk(cx >> 4, cz >> 4);
            // Scan the whole column for the chest rather than guessing its height.
            for (int y = raid.getMinY() + raid.getHeight() - 1; y >= raid.getMinY(); y--) {
                BlockPos p = new BlockPos(cx, y, cz);
                if (StructureGeometry.isLootChest(raid.getBlockState(p))) {
                    RandomizableContainer.setBlockEntityLootTable(raid, raid.getRandom(), p, centerTable(bunker.tier()));
                    break;
                }
            }
        }
    }

    /** Re-assigns the centre loot table to every loot chest within the radius around the bunker. */
    private static void restampSchematicBox(ServerLevel raid, Bunker bunker) {
        int r = SCHEMATIC_RESTAMP_RADIUS;
        int minX = bunker.centerX() - r, maxX = bunker.centerX() + r;
        int minZ = bunker.centerZ() - r, maxZ = bunker.centerZ() + r;
        // Loads every chunk first. Example: centre X 100 gives X 76..124, chunks 4..7.
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                raid.getChunk(cx, cz);
            }
        }
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Full-height scan of a 49 by 49 area.
        for (int y = raid.getMinY(); y < raid.getMinY() + raid.getHeight(); y++) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    p.set(x, y, z);
                    if (StructureGeometry.isLootChest(raid.getBlockState(p))) {
                        // Copied because p is reused on the next iteration.
                        RandomizableContainer.setBlockEntityLootTable(raid, raid.getRandom(), p.immutable(), centerTable(bunker.tier()));
                    }
                }
            }
        }
    }

}
