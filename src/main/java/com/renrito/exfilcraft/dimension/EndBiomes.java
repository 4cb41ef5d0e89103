/*
 * Defines the Raid End biome palette as one ordered table and hands out per-band slices of it.
 * EndBiomeSource.create walks Band.values() and calls of() for each band, turning every entry's
 * key into a biome holder, so each band needs at least one entry or creation throws. Block lookups
 * sit behind suppliers that reach ModBlocks only when get() is invoked, not when this class loads.
 * Order within ALL matters, because it is the order that EndBiomeSource's flavour hash indexes,
 * and the first Heart entry becomes the biome around the origin.
 */
package com.renrito.exfilcraft.dimension;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/**
 * The Raid End's biome palette: each entry's biome key, band, surface cover and stone blocks, and
 * map colour. {@link EndBiomeSource} picks among the entries of a band.
 */
public final class EndBiomes {
    /**
     * Holds only static data and helpers, so it is never instantiated.
     */
    private EndBiomes() {}

    /** Biome bands, from the Heart outward. The four outer bands are chosen from the island
     * density in {@link EndBiomeSource}; the Heart surrounds the origin. */
    public enum Band { HEART, HIGHLANDS, MIDLANDS, BARRENS, ISLANDS }

    /** Surface cover and stone blocks plus the map colour. Cover and stone are null for the Heart. */
    public record Entry(ResourceKey<Biome> key, Band band, Supplier<Block> cover, Supplier<Block> stone, int mapColor) {}

    /**
     * Every key lives in the exfilcraft namespace of the biome registry. For example,
     * key("megalake") names exfilcraft:megalake, which EndBiomeSource resolves with getOrThrow, so
     * a path with no matching biome makes source creation fail.
     */
    private static ResourceKey<Biome> key(String path) {
        return ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("exfilcraft", path));
    }

    /**
     * Builds an entry from a bare path so ALL reads as a table; the band argument alone decides
     * which list of() puts the entry in.
     */
    private static Entry e(String path, Band band, Supplier<Block> cover, Supplier<Block> stone, int mapColor) {
        return new Entry(key(path), band, cover, stone, mapColor);
    }

    // ---- mod blocks resolve lazily through suppliers -------------------
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> AMBER_MOSS = () -> com.renrito.exfilcraft.registry.ModBlocks.AMBER_MOSS.get();
    /**
     * Each supplier looks its block up through ModBlocks on every get() call, so no mod block is
     * touched while ALL is built. The same supplier can serve as cover in one entry and as stone
     * in another.
     */
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> CRYSTAL_MOSS = () -> com.renrito.exfilcraft.registry.ModBlocks.CRYSTAL_MOSS.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> PINK_MOSS = () -> com.renrito.exfilcraft.registry.ModBlocks.PINK_MOSS.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> PALLIDIUM = () -> com.renrito.exfilcraft.registry.ModBlocks.PALLIDIUM.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> RUTISCUS = () -> com.renrito.exfilcraft.registry.ModBlocks.RUTISCUS.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> END_MOSS = () -> com.renrito.exfilcraft.registry.ModBlocks.END_MOSS.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> JUNGLE_MOSS = () -> com.renrito.exfilcraft.registry.ModBlocks.JUNGLE_MOSS.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> SANGNUM = () -> com.renrito.exfilcraft.registry.ModBlocks.SANGNUM.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> SHADOW_GRASS = () -> com.renrito.exfilcraft.registry.ModBlocks.SHADOW_GRASS.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> CHORUS_NYLIUM = () -> com.renrito.exfilcraft.registry.ModBlocks.CHORUS_NYLIUM.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> END_MYCELIUM = () -> com.renrito.exfilcraft.registry.ModBlocks.END_MYCELIUM.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> CAVE_MOSS = () -> com.renrito.exfilcraft.registry.ModBlocks.CAVE_MOSS.get();
    /**
     * Shared as cover by neon_oasis and sulphur_springs; those two biomes differ only in stone and
     * colour.
     */
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> SULPHURIC_ROCK = () -> com.renrito.exfilcraft.registry.ModBlocks.SULPHURIC_ROCK.get();
    /**
     * Only dragon_graveyards uses this supplier, as its cover.
     */
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> DRAGON_BONE_BLOCK = () -> com.renrito.exfilcraft.registry.ModBlocks.DRAGON_BONE_BLOCK.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> UMBRALITH = () -> com.renrito.exfilcraft.registry.ModBlocks.UMBRALITH.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> FLAVOLITE = () -> com.renrito.exfilcraft.registry.ModBlocks.FLAVOLITE.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> ENDSTONE_DUST = () -> com.renrito.exfilcraft.registry.ModBlocks.ENDSTONE_DUST.get();
    /**
     * Serves as cover for painted_mountains and as stone for sulphur_springs.
     */
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> BRIMSTONE = () -> com.renrito.exfilcraft.registry.ModBlocks.BRIMSTONE.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> VIOLECITE = () -> com.renrito.exfilcraft.registry.ModBlocks.VIOLECITE.get();
    /**
     * Used as cover for megalake and as stone for foggy_mushroomland and waterfall_ponds.
     */
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> AZURE_JADESTONE = () -> com.renrito.exfilcraft.registry.ModBlocks.AZURE_JADESTONE.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> SANDY_JADESTONE = () -> com.renrito.exfilcraft.registry.ModBlocks.SANDY_JADESTONE.get();
    private static final java.util.function.Supplier<net.minecraft.world.level.block.Block> VIRID_JADESTONE = () -> com.renrito.exfilcraft.registry.ModBlocks.VIRID_JADESTONE.get();

    /** The full palette, ordered. {@link EndBiomeSource} picks among a band's members per column:
     * Heart (1), highlands (6), midlands (8), barrens (4) and islands (2). */
    public static final List<Entry> ALL = List.of(
        // ---- Heart ---------
        e("end_heart",         Band.HEART,      null,            null,            0xDAD7A0),
        // ---- Highlands -------------------------
        e("amber_fields",      Band.HIGHLANDS,  AMBER_MOSS,      FLAVOLITE,       0xC8873A),
        e("crystal_peaks",      Band.HIGHLANDS,  CRYSTAL_MOSS,     FLAVOLITE,       0xD6E2E6),
        e("blossoming_spires",   Band.HIGHLANDS,  SANGNUM,          VIOLECITE,       0xC4425A),
        e("painted_mountains",     Band.HIGHLANDS,  BRIMSTONE,        FLAVOLITE,       0xD8C06A),
        e("lantern_woods",          Band.HIGHLANDS,  SANGNUM,          UMBRALITH,       0xB05244),
        e("dragon_graveyards",        Band.HIGHLANDS,  DRAGON_BONE_BLOCK, UMBRALITH,       0xE0D9C4),
        // ---- Midlands -------------------------
        e("chorus_shelf",  Band.MIDLANDS,  PINK_MOSS,       UMBRALITH,        0xC98BB4),
        e("umbra_valley",    Band.MIDLANDS,  PALLIDIUM,      UMBRALITH,        0x9E97A8),
        e("shadow_forest",      Band.MIDLANDS,  SHADOW_GRASS,          UMBRALITH,          0x3B3540),
        e("glowing_grasslands",   Band.MIDLANDS,  CHORUS_NYLIUM,          VIRID_JADESTONE,          0x63E4F7),
        e("umbrella_jungle",      Band.MIDLANDS,  JUNGLE_MOSS,       UMBRALITH,       0x4E9E77),
        e("foggy_mushroomland", Band.MIDLANDS,  CAVE_MOSS,        AZURE_JADESTONE,        0x4A86AD),
        e("neon_oasis",           Band.MIDLANDS,  SULPHURIC_ROCK,           SANDY_JADESTONE,       0xC7D08A),
        e("sulphur_springs",          Band.MIDLANDS,  SULPHURIC_ROCK,    BRIMSTONE,       0xCFC23E),
        // ---- Barrens ---------------------------------
        e("dust_wastes",    Band.BARRENS,   RUTISCUS,         ENDSTONE_DUST,    0xA6653C),
        e("dry_shrubland",              Band.BARRENS,   SANDY_JADESTONE,           ENDSTONE_DUST,           0xA8734A),
        e("megalake",              Band.BARRENS,   AZURE_JADESTONE,           ENDSTONE_DUST,           0x8FB4D8),
        e("waterfall_ponds",      Band.BARRENS,   VIRID_JADESTONE,           AZURE_JADESTONE,           0x78C8E6),
        // ---- Islands ------------
        e("shattered_isles",         Band.ISLANDS,   END_MOSS,             UMBRALITH,             0x5E8F8A),
        e("flower_islets",      Band.ISLANDS,   END_MYCELIUM,             VIOLECITE,             0xC49AD8)
    );

    /** All entries of one band, in palette order; throws if the band has none. */
    public static List<Entry> of(Band band) {
        // Scans the whole palette on each call and keeps palette order. For example, of(BARRENS)
        // yields dust_wastes, dry_shrubland, megalake, waterfall_ponds, and an EndBiomeSource
        // flavour index of 2 then selects megalake.
        List<Entry> out = new ArrayList<>();
        for (Entry entry : ALL) {
            // Bands are enum constants, so identity comparison matches exactly one constant.
            if (entry.band() == band) {
                out.add(entry);
            }
        }
        // Fails here, naming the band, rather than letting EndBiomeSource build an empty option
        // list whose get(0) or getFirst() would throw without that context.
        if (out.isEmpty()) {
            throw new IllegalStateException("No raid-End biome for band " + band);
        }
        // List.copyOf returns an unmodifiable copy, so callers cannot change the band's membership
        // or order.
        return List.copyOf(out);
    }

    /** The key of the first Heart-band biome. */
    public static ResourceKey<Biome> heart() {
        // With the single Heart entry this yields exfilcraft:end_heart. EndBiomeSource picks its
        // heart the same way, by taking the first Heart holder, so placing another Heart entry
        // ahead of it would change both.
        return of(Band.HEART).getFirst().key();
    }
}
