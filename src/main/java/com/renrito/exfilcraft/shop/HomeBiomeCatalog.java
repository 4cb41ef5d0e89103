/*
 * Keeps a fixed, ordered list of biome choices for the home buyer and looks them up by id string.
 * Each entry pairs a biome registry key with a display name. Vanilla choices use the game's
 * built-in keys, while the mod's own biomes are built by ru from a path under the "exfilcraft"
 * namespace. byId turns a stored or received id string back into its entry by scanning the list.
 */
package com.renrito.exfilcraft.shop;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/**
 * The biome picker list for the Trader's home buyer.
 * A curated subset — vanilla archetypes plus a selection of the mod's own
 * biomes.
 */
public final class HomeBiomeCatalog {
    private HomeBiomeCatalog() {}

    /**
     * id() renders the key as namespace:path, so ru("marsh", "Marsh") yields "exfilcraft:marsh";
     * byId matches against this exact string.
     */
    public record Entry(ResourceKey<Biome> key, String displayName) {
        public String id() {
            return key.identifier().toString();
        }
    }

    /**
     * Only builds a key in the biome registry and never checks that such a biome is registered, so
     * a misspelled path still yields an entry that byId will find.
     */
    private static Entry ru(String path, String displayName) {
        return new Entry(ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("exfilcraft", path)), displayName);
    }

    /**
     * List.of makes the list unmodifiable and keeps declaration order, so a picker that iterates
     * it shows the vanilla biomes first. It rejects null elements but not duplicate ids; with a
     * duplicate, byId would return the earlier entry.
     */
    public static final List<Entry> ENTRIES = List.of(
        // ── vanilla archetypes ──
        new Entry(Biomes.PLAINS, "Plains"),
        new Entry(Biomes.SUNFLOWER_PLAINS, "Sunflower Plains"),
        new Entry(Biomes.FOREST, "Forest"),
        new Entry(Biomes.FLOWER_FOREST, "Flower Forest"),
        new Entry(Biomes.BIRCH_FOREST, "Birch Forest"),
        new Entry(Biomes.DARK_FOREST, "Dark Forest"),
        new Entry(Biomes.TAIGA, "Taiga"),
        new Entry(Biomes.SNOWY_TAIGA, "Snowy Taiga"),
        new Entry(Biomes.OLD_GROWTH_PINE_TAIGA, "Old Growth Pine Taiga"),
        new Entry(Biomes.SAVANNA, "Savanna"),
        new Entry(Biomes.DESERT, "Desert"),
        new Entry(Biomes.JUNGLE, "Jungle"),
        new Entry(Biomes.SPARSE_JUNGLE, "Sparse Jungle"),
        new Entry(Biomes.SWAMP, "Swamp"),
        new Entry(Biomes.BADLANDS, "Badlands"),
        new Entry(Biomes.CHERRY_GROVE, "Cherry Grove"),
        new Entry(Biomes.MEADOW, "Meadow"),
        new Entry(Biomes.GROVE, "Grove"),
        new Entry(Biomes.SNOWY_PLAINS, "Snowy Plains"),
        new Entry(Biomes.MUSHROOM_FIELDS, "Mushroom Fields"),
        // ── exfilcraft biomes ──
        ru("redwoods", "Redwoods"),
        ru("sparse_redwoods", "Sparse Redwoods"),
        ru("cathedral_redwoods", "Cathedral Redwoods"),
        ru("blackwood_taiga", "Blackwood Taiga"),
        ru("pine_taiga", "Pine Taiga"),
        ru("pine_slopes", "Pine Slopes"),
        ru("boreal_taiga", "Boreal Taiga"),
        ru("cold_boreal_taiga", "Cold Boreal Taiga"),
        ru("old_growth_boreal_taiga", "Old Growth Boreal Taiga"),
        ru("old_growth_golden_boreal_taiga", "Old Growth Golden Boreal Taiga"),
        ru("frozen_pine_taiga", "Frozen Pine Taiga"),
        ru("maple_forest", "Maple Forest"),
        ru("autumnal_maple_forest", "Autumnal Maple Forest"),
        ru("windswept_maple_forest", "Windswept Maple Forest"),
        ru("magnolia_woodland", "Magnolia Woodland"),
        ru("wisteria_grove", "Wisteria Grove"),
        ru("willow_forest", "Willow Forest"),
        ru("ashen_woodland", "Ashen Woodland"),
        ru("silver_birch_forest", "Silver Birch Forest"),
        ru("old_growth_forest", "Old Growth Forest"),
        ru("orchard", "Orchard"),
        ru("eucalyptus_forest", "Eucalyptus Forest"),
        ru("rainforest", "Rainforest"),
        ru("sparse_rainforest", "Sparse Rainforest"),
        ru("grassland", "Grassland"),
        ru("clover_plains", "Clover Plains"),
        ru("shrubland", "Shrubland"),
        ru("prairie", "Prairie"),
        ru("flower_fields", "Flower Fields"),
        ru("poppy_fields", "Poppy Fields"),
        ru("highland_fields", "Highland Fields"),
        ru("marsh", "Marsh"),
        ru("fen", "Fen"),
        ru("bayou", "Bayou"),
        ru("old_growth_bayou", "Old Growth Bayou"),
        ru("fungal_fen", "Fungal Fen"),
        ru("joshua_desert", "Joshua Desert"),
        ru("saguaro_desert", "Saguaro Desert"),
        ru("outback", "Outback"),
        ru("dry_bushland", "Dry Bushland"),
        ru("baobab_savanna", "Baobab Savanna"),
        ru("tropics", "Tropics"),
        ru("tundra", "Tundra"),
        ru("icy_heights", "Icy Heights"),
        ru("spires", "Spires"),
        ru("towering_cliffs", "Towering Cliffs"),
        ru("chalk_cliffs", "Chalk Cliffs"),
        ru("grassy_beach", "Grassy Beach"),
        ru("gravel_beach", "Gravel Beach")
    );

    /** Entry for an id string, or {@code null} if it isn't a curated id. */
    public static Entry byId(String id) {
        // Linear scan that rebuilds each entry's id string per call. The comparison is
        // e.id().equals(id), so a null argument matches nothing and returns null instead of
        // throwing. Matching is exact and case-sensitive: "marsh" without the "exfilcraft:"
        // namespace finds no entry.
        for (Entry e : ENTRIES) {
            if (e.id().equals(id)) return e;
        }
        // Reached for any id outside the curated list, so callers must handle null before using
        // the entry's key.
        return null;
    }
}
