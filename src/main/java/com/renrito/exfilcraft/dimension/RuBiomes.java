/*
 * Pairs each custom biome key in the exfilcraft namespace with a fixed 0xRRGGBB map colour, and
 * answers colour queries by scanning that list. The private helpers build each key and entry while
 * the ALL list is initialised, and colorOf walks the finished list to find a biome holder's
 * colour. There is no mutable state: the list is immutable once the class loads.
 */
package com.renrito.exfilcraft.dimension;

import java.util.List;
import java.util.OptionalInt;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Map colours for the custom {@code exfilcraft} biomes, looked up by biome key.
 */
public final class RuBiomes {
    /**
     * Private so the class is never instantiated; it holds only static members.
     */
    private RuBiomes() {
    }

    /** One biome's map colour. */
    public record Entry(ResourceKey<Biome> key, int mapColor) {
    }

    /**
     * Builds a key in the biome registry under the exfilcraft namespace, so the path "redwoods"
     * becomes exfilcraft:redwoods; the path must be a valid identifier path or creation fails.
     */
    private static ResourceKey<Biome> key(String path) {
        // Creating a key does not check that a biome with that id is registered; an entry whose
        // biome does not exist simply never matches in colorOf.
        return ResourceKey.create(Registries.BIOME,
                Identifier.fromNamespaceAndPath("exfilcraft", path));
    }

    /**
     * Shorthand used only by the ALL initialiser; mapColor is a packed RGB int, so 0x24512A has
     * red 0x24, green 0x51 and blue 0x2A.
     */
    private static Entry e(String path, int mapColor) {
        return new Entry(key(path), mapColor);
    }

    /** All biomes with a map colour. */
    public static final List<Entry> ALL = List.of(
            e("redwoods", 0x24512A),
            e("sparse_redwoods", 0x3E7C3C),
            e("blackwood_taiga", 0x18251A),
            e("pine_taiga", 0x6E8B3C),
            e("maple_forest", 0xD9812E),
            e("autumnal_maple_forest", 0x8F2E1E),
            e("windswept_maple_forest", 0xEDB05A),
            e("magnolia_woodland", 0xE28CB8),
            e("wisteria_grove", 0xA79CE2),
            e("willow_forest", 0x548A70),
            e("ashen_woodland", 0xB6B3A5),
            e("towering_cliffs", 0xA79375),
            e("spires", 0xB9C6D2),
            e("ancient_delta", 0x6B4A34),
            e("inferno", 0xD4451C),
            e("bioshroom_caves", 0x3E8C5B),
            e("prismachasm", 0x4FD6C8),
            e("ice_caves", 0x6FA8DC),
            e("joshua_desert", 0xE3D3A2),
            e("saguaro_desert", 0xC59155),
            e("muddy_river", 0x6B6A45),
            e("tropical_river", 0x1FA88C),
            e("cold_river", 0x9CCBEF),
            e("hyacinth_deeps", 0x2A6AA8),
            e("rocky_reef",     0x35BCD6),
            e("infernal_holt",  0x6F5349),
            e("blackstone_basin", 0x1B1A20),
            e("boreal_taiga", 0x476022),
            e("cold_boreal_taiga", 0x7FA394),
            e("old_growth_boreal_taiga", 0x8A7233),
            e("frozen_pine_taiga", 0x8FB8BC),
            e("pine_slopes", 0x6F7F63),
            e("silver_birch_forest", 0xD2D652),
            e("grassland", 0x8FBF4B),
            e("clover_plains", 0x5FA845),
            e("shrubland",     0x9CBC7A),
            e("prairie",       0xBFA23F),
            e("flower_fields", 0xB84FA0),
            e("poppy_fields",  0xB52C4E),
            e("highland_fields", 0x4FA46E),
            e("grassy_beach",  0xC8D77E),
            e("gravel_beach",  0x7D8288),
            e("tundra",        0xB2624A),
            e("icy_heights",   0xE4F0F7),
            e("marsh",         0x37796B),
            e("fen",           0x8E8B3A),
            e("old_growth_forest",  0x35701C),
            e("old_growth_golden_boreal_taiga", 0xD8A81C),
            e("eucalyptus_forest", 0x7C9E7A),
            e("orchard", 0xE0705E),
            e("chalk_cliffs", 0xE6E4D0),
            e("rainforest",            0x1E7A24),
            e("sparse_rainforest",     0x53A64A),
            e("tropics",               0xDCC98A),
            e("bayou",                 0x5E6B3A),
            e("old_growth_bayou",      0x3E4A26),
            e("fungal_fen",            0x7A5A8C),
            e("baobab_savanna",        0xC9A227),
            e("dry_bushland",          0xC2C079),
            e("outback",               0xB05A2A),
            e("mycotoxic_undergrowth", 0xB6B03A),
            e("glistering_meadow",     0xD968AE),
            e("cathedral_redwoods", 0x104018)
    );

    /**
     * Map colour for {@code biome}, or empty if it has no entry in {@link #ALL}.
     */
    public static OptionalInt colorOf(Holder<Biome> biome) {
        // Linear scan in list order, so a call costs up to one comparison per entry; if a key were
        // listed twice, the earlier colour would win.
        for (Entry en : ALL) {
            // Matches when the holder refers to the biome identified by this entry's key.
            if (biome.is(en.key())) {
                // Returns on the first hit, so later entries are not checked.
                return OptionalInt.of(en.mapColor());
            }
        }
        // Empty means the biome has no custom colour, as with any biome outside the list; the
        // caller picks the fallback.
        return OptionalInt.empty();
    }
}
