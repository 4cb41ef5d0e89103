package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.raid.SchematicSupport.Loaded;
import com.mojang.datafixers.DataFixer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Config-driven catalog of zone schematic templates, read from the legacy
 * {@code tier1/}, {@code tier2/}, {@code tier3/} and {@code all_tiers/} folders under
 * the structures config directory. When no template is loaded, zones use their
 * code-built structures.
 */
public final class SchematicLibrary {
    private SchematicLibrary() {}

    /** Pools indexed by tier 1–3; index 0 is unused. */
    private static final List<Loaded>[] TIER_POOLS = new List[] {new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()};
    /** "All tiers" pool — templates eligible in any tier. */
    private static final List<Loaded> ANY_POOL = new ArrayList<>();

    private static final String README = """
            ExfilCraft — structures
            =======================
            Custom structures live in the folders beside this file, each with its own README:

              bunker_rooms/  rooms a difficulty-zone bunker is built from (definitions/ + templates/)
              world/         structures scattered across the raid world (definitions/ + templates/)
              lobby/         the market lobby build

            LEGACY: tier1/, tier2/, tier3/ and all_tiers/ were the old per-tier zone-schematic pools,
            replaced by bunker_rooms/. They are no longer created and nothing is seeded into them. If
            one of those folders exists it is still read, so an old setup keeps working, but new
            content belongs in bunker_rooms/.
            """;

    /** Clears and re-reads every pool from disk. */
    public static void rescan(MinecraftServer server) {
        // Pools are cleared first so that a rescan replaces templates instead of adding
        // duplicates.
        for (List<Loaded> pool : TIER_POOLS) pool.clear();
        ANY_POOL.clear();
        Path root = FMLPaths.CONFIGDIR.get().resolve("exfilcraft").resolve("structures");
        ensureFolders(root);
        DataFixer fixer = server.getFixerUpper();
        HolderGetter<Block> blockLookup = server.overworld().registryAccess().lookupOrThrow(Registries.BLOCK);
        int loaded = 0;
        loaded += scanFolder(root.resolve("tier1"), TIER_POOLS[1], fixer, blockLookup);
        loaded += scanFolder(root.resolve("tier2"), TIER_POOLS[2], fixer, blockLookup);
        loaded += scanFolder(root.resolve("tier3"), TIER_POOLS[3], fixer, blockLookup);
        loaded += scanFolder(root.resolve("all_tiers"), ANY_POOL, fixer, blockLookup);
        if (loaded > 0) {
            ExfilCraft.LOGGER.info("Loaded {} zone schematic(s) from {} (tier1={}, tier2={}, tier3={}, all_tiers={})",
                    loaded, root, TIER_POOLS[1].size(), TIER_POOLS[2].size(), TIER_POOLS[3].size(), ANY_POOL.size());
        } else {
            ExfilCraft.LOGGER.info("No zone schematics found under {} (zones will use code-built structures)", root);
        }
    }

    private static void ensureFolders(Path root) {
        try {
            // Create the root too, so the README can be written even when no tier folder exists.
            Files.createDirectories(root);
            Path readme = root.resolve("README.txt");
            // The README is written only if absent, so edits to it survive later rescans.
            if (!Files.exists(readme)) Files.writeString(readme, README);
        } catch (IOException e) {
            // A failure is only logged, and the scan still goes on to read whatever folders exist.
            ExfilCraft.LOGGER.warn("Could not create zone-schematic folders under {}: {}", root, e.toString());
        }
    }

    private static int scanFolder(Path dir, List<Loaded> pool, DataFixer fixer, HolderGetter<Block> blockLookup) {
        // A missing legacy folder adds nothing and is never created.
        if (!Files.isDirectory(dir)) return 0;
        int count = 0;
        try (Stream<Path> files = Files.list(dir)) {
            // Files.list gives no fixed order. Sorting keeps the pool order, and so the template a
            // given pick lands on, the same across rescans.
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                if (!Files.isRegularFile(file)) continue;
                String low = file.getFileName().toString().toLowerCase();
                if (!low.endsWith(".nbt") && !low.endsWith(".schem")) continue;
                Loaded template = SchematicSupport.loadTemplate(file, fixer, blockLookup);
                // A template that failed to load is skipped and not counted.
                if (template == null) continue;
                pool.add(template);
                count++;
            }
        } catch (IOException e) {
            // Templates added before the listing failed stay in the pool and are still counted.
            ExfilCraft.LOGGER.warn("Failed to list zone schematic folder {}: {}", dir, e.toString());
        }
        return count;
    }

    /** Any schematic for this tier — its own pool or the shared "all tiers" pool. */
    public static boolean hasFor(int tier) {
        return !tierPool(tier).isEmpty() || !ANY_POOL.isEmpty();
    }

    /** Number of templates eligible for this tier, including the shared pool. */
    public static int poolSize(int tier) {
        return tierPool(tier).size() + ANY_POOL.size();
    }

    /** {@code [halfX, halfZ, height]} covering the largest template that could be placed
     *  for this tier (its pool plus the shared {@code all_tiers} pool). */
    public static int[] maxExtent(int tier) {
        int wide = 0, tall = 0;   // widest horizontal span and tallest, across matching pools
        for (Loaded l : tierPool(tier)) {
            Vec3i s = l.template().getSize();
            wide = Math.max(wide, Math.max(s.getX(), s.getZ()));
            tall = Math.max(tall, s.getY());
        }
        for (Loaded l : ANY_POOL) {
            Vec3i s = l.template().getSize();
            wide = Math.max(wide, Math.max(s.getX(), s.getZ()));
            tall = Math.max(tall, s.getY());
        }
        // The larger of X and Z is used for both halves because the random rotation can swap the
        // axes. Adding 1 covers odd widths, so a width of 9 gives a half of 5. With both pools
        // empty the result is {1, 1, 0}.
        return new int[] {wide / 2 + 1, wide / 2 + 1, tall};
    }

    /** Total loaded templates across all pools. */
    public static int totalCount() {
        return TIER_POOLS[1].size() + TIER_POOLS[2].size() + TIER_POOLS[3].size() + ANY_POOL.size();
    }

    /** Places one random template for {@code tier} (its pool + the "all tiers" pool) at
     *  {@code center} with a random rotation. Returns {@code null} if the pools are empty
     *  or placement failed. Unless {@code deferLoot} is set, chests are re-stamped with
     *  loot when the re-stamp toggle is on. */
    public static BoundingBox placeRandom(ServerLevel raid, BlockPos center, int tier, RandomSource rand, boolean deferLoot) {
        List<Loaded> tierPool = tierPool(tier);
        int total = tierPool.size() + ANY_POOL.size();
        // This guard keeps rand.nextInt from getting a zero bound.
        if (total == 0) return null;
        int pick = rand.nextInt(total);
        // The pick indexes the tier pool followed by the shared pool, so every template is equally
        // likely and a pool's share grows with its size. With 2 tier templates and 3 shared ones,
        // a pick of 3 selects ANY_POOL.get(1).
        Loaded loaded = pick < tierPool.size() ? tierPool.get(pick) : ANY_POOL.get(pick - tierPool.size());
        Rotation rot = SchematicSupport.ROTATIONS[rand.nextInt(SchematicSupport.ROTATIONS.length)];
        BoundingBox box = SchematicSupport.placeTemplate(raid, loaded.template(), loaded.baseY(), center, rot,
                ExfilCraftConfig.ZONE_SCHEMATIC_Y_OFFSET.get(), rand, tier);
        if (box == null) return null;
        // With deferLoot set, the caller takes over stamping loot after placement.
        if (!deferLoot && ExfilCraftConfig.ZONE_SCHEMATIC_RESTAMP_LOOT.get()) restampChests(raid, box, tier);
        return box;
    }

    /** Stamps the tier's centre loot table onto every loot chest inside {@code box}. */
    private static void restampChests(ServerLevel raid, BoundingBox box, int tier) {
        ResourceKey<LootTable> table = ZoneStructures.centerTable(tier);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // BoundingBox bounds are inclusive on both ends.
        for (int y = box.minY(); y <= box.maxY(); y++) {
            for (int x = box.minX(); x <= box.maxX(); x++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    p.set(x, y, z);
                    if (!StructureGeometry.isLootChest(raid.getBlockState(p))) continue;
                    // p is reused by the loop, so pass an immutable copy.
                    StructureGeometry.stampLootTable(raid, p.immutable(), table);
                }
            }
        }
    }

    private static List<Loaded> tierPool(int tier) {
        // A tier outside 1–3, including the unused index 0, gets an empty list, so only the shared
        // pool applies to it.
        return tier >= 1 && tier < TIER_POOLS.length ? TIER_POOLS[tier] : List.of();
    }
}
