/*
 * Holds two fixed tables of biome placement rows, one for the overworld and one for the nether,
 * built once when the class loads and exposed only through the OVERWORLD and NETHER lists. Each
 * Row ties a biome name to a selection Mode, an optional group name, a weight, the vanilla biome
 * keys it targets and a map from climate Param to Range. The Range factories build one-sided
 * bounds by pairing a value with the largest double of the opposite sign. The row helper only
 * forwards to the Row constructor, and the class does no selection of its own.
 */
package com.renrito.exfilcraft.worldgen.inject;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/**
 * Placement table for the &lt;ru&gt; biome set: for each biome, how it is selected,
 * which vanilla biomes it stands in for, and the climate ranges it is limited to.
 */
public final class RuBiomePlacements {
    /**
     * The private constructor keeps the class uninstantiable, since every member is static.
     */
    private RuBiomePlacements() {}

    /** How a biome is selected. */
    public enum Mode {
        /**
         * In the shown tables every WEIGHTED row has a null group and a non-zero weight, and all
         * four nether rows use this mode with weight 60.
         */
        WEIGHTED,
        /**
         * Every GROUP row names a group, and all rows of one group carry the same weight: 75 for
         * both taiga groups, 50 for forests and jungles, 60 for rivers, 100 for plains and swamps.
         */
        GROUP,
        /**
         * Every TOGGLE row has weight 0, a null group and at least one climate range.
         */
        TOGGLE,
        /**
         * FORCE rows, like TOGGLE rows, carry weight 0 and a null group.
         */
        FORCE
    }

    /** Climate range; {@code below} and {@code above} are open on one side. */
    public record Range(double min, double max) {
        /**
         * Gives a range with no lower limit, for example below(-0.1) yields
         * Range(-Double.MAX_VALUE, -0.1).
         */
        static Range below(double v) {
            // This literal equals -Double.MAX_VALUE, the most negative finite double, which
            // mirrors the upper bound used by above.
            return new Range(-1.7976931348623157E308, v);
        }

        /**
         * Gives a range with no upper limit, for example above(0.55) yields Range(0.55,
         * Double.MAX_VALUE).
         */
        static Range above(double v) {
            return new Range(v, Double.MAX_VALUE);
        }

        /**
         * Keeps the bounds in the order given; neither the factory nor the record checks that a is
         * below b.
         */
        static Range between(double a, double b) {
            return new Range(a, b);
        }
    }

    /**
     * One placement entry. targets lists the vanilla biomes the row is tied to, and climate holds
     * at most one Range per Param because Map.of rejects duplicate keys; an empty map means the
     * row sets no climate limit.
     */
    public record Row(
            String biome,
            Mode mode,
            String group,
            int weight,
            List<ResourceKey<Biome>> targets,
            Map<Param, Range> climate) {}

    /** Climate parameters a row's ranges can constrain. */
    public enum Param {
        /**
         * Used as map keys in Row.climate, so each parameter can appear once per row.
         */
        TEMPERATURE,
        HUMIDITY,
        CONTINENTALNESS,
        EROSION,
        WEIRDNESS,
        /**
         * In the shown tables only the FORCE rows inferno and prismachasm constrain DEPTH.
         */
        DEPTH
    }

    // === overworld ===========================================================

    private static Row row(
            String biome,
            Mode mode,
            String group,
            int weight,
            List<ResourceKey<Biome>> targets,
            Map<Param, Range> climate) {
        // Passes every argument through unchanged, so each table entry is exactly the Row written
        // in the list.
        return new Row(biome, mode, group, weight, targets, climate);
    }

    /**
     * List.of makes the table unmodifiable and rejects null rows. Rows in one group often split a
     * climate axis between them: for forests, willow takes temperature below -0.1, maple -0.1 to
     * 0.2 and old growth above 0.2, so a temperature of 0.0 falls only in maple's range. Plains
     * use the same three cuts. Rivers cut at -0.1 and 0.55. Swamps split first on temperature and
     * then on humidity, at -0.35 for the fens and 0.30 for the bayous. Several WEIGHTED rows share
     * a target, such as DESERT, MUSHROOM_FIELDS and BEACH, each with two rows.
     */
    public static final List<Row> OVERWORLD = List.of(
            row("redwoods", Mode.GROUP, "pine_and_redwood_taigas", 75,
                    List.of(Biomes.OLD_GROWTH_SPRUCE_TAIGA), Map.of()),
            row("sparse_redwoods", Mode.GROUP, "pine_and_redwood_taigas", 75,
                    List.of(Biomes.OLD_GROWTH_PINE_TAIGA), Map.of()),
            row("pine_taiga", Mode.GROUP, "pine_and_redwood_taigas", 75, List.of(Biomes.TAIGA), Map.of()),
            row("towering_cliffs", Mode.WEIGHTED, null, 100, List.of(Biomes.WINDSWEPT_SAVANNA), Map.of()),
            row("maple_forest", Mode.GROUP, "forests", 50, List.of(Biomes.FOREST), Map.of(Param.TEMPERATURE, Range.between(-0.1, 0.2))),
            row("willow_forest", Mode.GROUP, "forests", 50, List.of(Biomes.FOREST), Map.of(Param.TEMPERATURE, Range.below(-0.1))),
            row("autumnal_maple_forest", Mode.WEIGHTED, null, 50, List.of(Biomes.BIRCH_FOREST), Map.of()),
            row("windswept_maple_forest", Mode.WEIGHTED, null, 100, List.of(Biomes.WINDSWEPT_FOREST), Map.of()),
            row("magnolia_woodland", Mode.WEIGHTED, null, 50, List.of(Biomes.CHERRY_GROVE), Map.of()),
            row("ashen_woodland", Mode.WEIGHTED, null, 20, List.of(Biomes.MUSHROOM_FIELDS), Map.of()),
            row("blackwood_taiga", Mode.WEIGHTED, null, 50, List.of(Biomes.DARK_FOREST), Map.of()),
            row("wisteria_grove", Mode.WEIGHTED, null, 30, List.of(Biomes.MEADOW), Map.of()),
            row("joshua_desert", Mode.WEIGHTED, null, 50, List.of(Biomes.DESERT), Map.of()),
            row("saguaro_desert", Mode.WEIGHTED, null, 50, List.of(Biomes.DESERT), Map.of()),
            row("muddy_river", Mode.GROUP, "rivers", 60, List.of(Biomes.RIVER), Map.of(Param.TEMPERATURE, Range.between(-0.1, 0.55))),
            row("tropical_river", Mode.GROUP, "rivers", 60, List.of(Biomes.RIVER), Map.of(Param.TEMPERATURE, Range.above(0.55), Param.HUMIDITY, Range.above(0.30), Param.EROSION, Range.above(0.15))),
            row("cold_river", Mode.GROUP, "rivers", 60, List.of(Biomes.RIVER), Map.of(Param.TEMPERATURE, Range.below(-0.1))),
            row("hyacinth_deeps", Mode.WEIGHTED, null, 50, List.of(Biomes.DEEP_FROZEN_OCEAN), Map.of()),
            row("rocky_reef", Mode.WEIGHTED, null, 50, List.of(Biomes.WARM_OCEAN), Map.of()),
            row("spires", Mode.TOGGLE, null, 0, List.of(Biomes.FROZEN_RIVER, Biomes.ICE_SPIKES, Biomes.SNOWY_PLAINS, Biomes.SNOWY_TAIGA, Biomes.TAIGA), Map.of(Param.EROSION, Range.above(0.6), Param.TEMPERATURE, Range.below(-0.45))),
            row("ice_caves", Mode.TOGGLE, null, 0, List.of(Biomes.DRIPSTONE_CAVES), Map.of(Param.TEMPERATURE, Range.below(-0.45))),
            row("ancient_delta", Mode.TOGGLE, null, 0, List.of(Biomes.DRIPSTONE_CAVES), Map.of(Param.HUMIDITY, Range.below(-0.4))),
            row("silver_birch_forest", Mode.WEIGHTED, null, 50, List.of(Biomes.OLD_GROWTH_BIRCH_FOREST), Map.of()),
            row("frozen_pine_taiga", Mode.GROUP, "pine_and_redwood_taigas", 75, List.of(Biomes.SNOWY_TAIGA), Map.of()),
            row("pine_slopes", Mode.WEIGHTED, null, 50, List.of(Biomes.GROVE), Map.of(Param.TEMPERATURE, Range.above(-0.45))),
            row("boreal_taiga", Mode.GROUP, "boreal_taigas", 75, List.of(Biomes.TAIGA), Map.of()),
            row("cold_boreal_taiga", Mode.GROUP, "boreal_taigas", 75, List.of(Biomes.SNOWY_TAIGA), Map.of()),
            row("old_growth_boreal_taiga", Mode.GROUP, "boreal_taigas", 75, List.of(Biomes.OLD_GROWTH_SPRUCE_TAIGA), Map.of()),
            row("grassland", Mode.GROUP, "plains", 100, List.of(Biomes.PLAINS), Map.of(Param.TEMPERATURE, Range.above(0.2))),
            row("prairie", Mode.WEIGHTED, null, 100, List.of(Biomes.SAVANNA, Biomes.SAVANNA_PLATEAU), Map.of()),
            row("shrubland", Mode.GROUP, "plains", 100, List.of(Biomes.PLAINS), Map.of(Param.TEMPERATURE, Range.below(-0.1))),
            row("clover_plains", Mode.GROUP, "plains", 100, List.of(Biomes.PLAINS), Map.of(Param.TEMPERATURE, Range.between(-0.1, 0.2))),
            row("flower_fields", Mode.WEIGHTED, null, 30, List.of(Biomes.SUNFLOWER_PLAINS, Biomes.FLOWER_FOREST), Map.of()),
            row("poppy_fields", Mode.WEIGHTED, null, 70, List.of(Biomes.SUNFLOWER_PLAINS, Biomes.FLOWER_FOREST), Map.of()),
            row("highland_fields", Mode.WEIGHTED, null, 70, List.of(Biomes.MEADOW), Map.of()),
            row("grassy_beach", Mode.WEIGHTED, null, 50, List.of(Biomes.BEACH), Map.of()),
            row("gravel_beach", Mode.WEIGHTED, null, 50, List.of(Biomes.BEACH), Map.of()),
            row("tundra", Mode.WEIGHTED, null, 100, List.of(Biomes.SNOWY_PLAINS), Map.of(Param.HUMIDITY, Range.below(-0.1))),
            row("icy_heights", Mode.TOGGLE, null, 0, List.of(Biomes.ICE_SPIKES, Biomes.SNOWY_PLAINS, Biomes.SNOWY_TAIGA), Map.of(Param.EROSION, Range.between(0.45, 0.55), Param.CONTINENTALNESS, Range.below(0.03), Param.WEIRDNESS, Range.above(0.0))),
            row("marsh", Mode.WEIGHTED, null, 50, List.of(Biomes.SWAMP), Map.of()),
            row("fen", Mode.GROUP, "swamps", 100, List.of(Biomes.SWAMP), Map.of(Param.TEMPERATURE, Range.between(-0.45, -0.1), Param.HUMIDITY, Range.above(-0.35))),
            row("old_growth_forest", Mode.GROUP, "forests", 50, List.of(Biomes.FOREST), Map.of(Param.TEMPERATURE, Range.above(0.2))),
            row("old_growth_golden_boreal_taiga", Mode.GROUP, "boreal_taigas", 75, List.of(Biomes.OLD_GROWTH_PINE_TAIGA), Map.of()),
            row("orchard", Mode.WEIGHTED, null, 50, List.of(Biomes.SUNFLOWER_PLAINS, Biomes.FLOWER_FOREST), Map.of()),
            row("eucalyptus_forest", Mode.WEIGHTED, null, 50, List.of(Biomes.WOODED_BADLANDS), Map.of()),
            row("rainforest", Mode.GROUP, "jungles", 50, List.of(Biomes.JUNGLE), Map.of()),
            row("sparse_rainforest", Mode.GROUP, "jungles", 50, List.of(Biomes.SPARSE_JUNGLE), Map.of()),
            row("bayou", Mode.GROUP, "swamps", 100, List.of(Biomes.SWAMP), Map.of(Param.TEMPERATURE, Range.between(-0.1, 0.2), Param.HUMIDITY, Range.below(0.30))),
            row("old_growth_bayou", Mode.GROUP, "swamps", 100, List.of(Biomes.SWAMP), Map.of(Param.TEMPERATURE, Range.between(-0.1, 0.2), Param.HUMIDITY, Range.above(0.30))),
            row("fungal_fen", Mode.GROUP, "swamps", 100, List.of(Biomes.SWAMP), Map.of(Param.TEMPERATURE, Range.between(-0.45, -0.1), Param.HUMIDITY, Range.below(-0.35))),
            row("tropics", Mode.WEIGHTED, null, 20, List.of(Biomes.MUSHROOM_FIELDS), Map.of()),
            row("dry_bushland", Mode.WEIGHTED, null, 100, List.of(Biomes.SAVANNA, Biomes.SAVANNA_PLATEAU), Map.of()),
            row("baobab_savanna", Mode.TOGGLE, null, 0, List.of(Biomes.SAVANNA, Biomes.SAVANNA_PLATEAU), Map.of(Param.HUMIDITY, Range.below(-0.35))),
            row("outback", Mode.TOGGLE, null, 0, List.of(Biomes.DESERT), Map.of(Param.EROSION, Range.below(0.15))),
            row("bioshroom_caves", Mode.TOGGLE, null, 0, List.of(Biomes.LUSH_CAVES), Map.of(Param.EROSION, Range.above(0.30))),
            row("cathedral_redwoods", Mode.WEIGHTED, null, 75, List.of(Biomes.OLD_GROWTH_SPRUCE_TAIGA), Map.of()),
            // FORCE rows have no vanilla targets; only their climate ranges place them.
            row("chalk_cliffs", Mode.FORCE, null, 0, List.of(),
                    Map.of(Param.CONTINENTALNESS, Range.between(-0.19, -0.11), Param.EROSION, Range.below(-0.60), Param.TEMPERATURE, Range.between(-0.1, 0.2))),
            row("inferno", Mode.FORCE, null, 0, List.of(), Map.of(Param.DEPTH, Range.above(0.2))),
            row("prismachasm", Mode.FORCE, null, 0, List.of(),
                    Map.of(Param.HUMIDITY, Range.below(-0.6), Param.DEPTH, Range.between(0.2, 0.9))));

    // === nether =============================================================

    public static final List<Row> NETHER = List.of(
            row("infernal_holt", Mode.WEIGHTED, null, 60, List.of(Biomes.BASALT_DELTAS), Map.of()),
            row("blackstone_basin", Mode.WEIGHTED, null, 60, List.of(Biomes.CRIMSON_FOREST), Map.of()),
            row("mycotoxic_undergrowth", Mode.WEIGHTED, null, 60, List.of(Biomes.NETHER_WASTES), Map.of()),
            row("glistering_meadow", Mode.WEIGHTED, null, 60, List.of(Biomes.SOUL_SAND_VALLEY), Map.of()));
}
