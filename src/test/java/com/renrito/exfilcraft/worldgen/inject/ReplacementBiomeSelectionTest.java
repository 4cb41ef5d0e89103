/*
 * Drives ReplacementBiomeSource.getNoiseBiome directly, using constant climate samplers and a
 * FixedBiomeSource base. The only inputs that change are the base biome, the climate values and
 * the block position. Single spots are read with at(). survey() counts biomes over 900 spots to
 * check cell-weighted or gated choices. without() removes the allowed names, so an empty map
 * proves no other biome appeared.
 */
package com.renrito.exfilcraft.worldgen.inject;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.levelgen.DensityFunctions;
import org.junit.jupiter.api.Test;

/** ReplacementBiomeSource.getNoiseBiome over the RuBiomePlacements rows: FORCE bands, TOGGLE swaps, weighted cells. */
class ReplacementBiomeSelectionTest {

    private static HolderGetter<Biome> biomes() {
        return Host.shared().server().registryAccess().lookupOrThrow(Registries.BIOME);
    }

    private static ReplacementBiomeSource over(ResourceKey<Biome> base) {
        // Every source here uses the "overworld" placement table over a single-biome base.
        return new ReplacementBiomeSource(new FixedBiomeSource(biomes().getOrThrow(base)), "overworld", biomes());
    }

    private static Climate.Sampler climate(double temperature, double humidity, double continentalness, double erosion,
                                           double depth) {
        // The arguments are temperature, humidity, continentalness, erosion and depth; weirdness
        // is fixed at 0, with no spawn targets.
        return new Climate.Sampler(DensityFunctions.constant(temperature), DensityFunctions.constant(humidity),
                DensityFunctions.constant(continentalness), DensityFunctions.constant(erosion),
                DensityFunctions.constant(depth), DensityFunctions.constant(0), List.of());
    }

    private static String at(ReplacementBiomeSource source, Climate.Sampler sampler, int blockX, int blockZ) {
        // Block coordinates become quart coordinates with >> 2, so block 100, -300 becomes 25,
        // -75; quart y 16 is block 64.
        Holder<Biome> h = source.getNoiseBiome(blockX >> 2, 16, blockZ >> 2, sampler);
        // Only the path is returned, so vanilla and mod biomes compare as bare names such as
        // "plains" or "chalk_cliffs".
        return h.unwrapKey().orElseThrow().identifier().getPath();
    }

    /** Biome counts over a 30 x 30 grid of spots 400 blocks apart. */
    private static Map<String, Integer> survey(ReplacementBiomeSource source, Climate.Sampler sampler) {
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < 30; i++)
            for (int j = 0; j < 30; j++) counts.merge(at(source, sampler, i * 400 - 6000, j * 400 - 6000), 1, Integer::sum);
        return counts;
    }

    @Test
    void forcedRowsTakeTheirClimateBandOverAnyBase() {
        ReplacementBiomeSource plains = over(Biomes.PLAINS);
        // Erosion -0.7 lies inside the chalk cliffs band, so the forced row replaces the plains
        // base.
        assertEquals("chalk_cliffs", at(plains, climate(0.0, 0, -0.15, -0.7, 0), 100, -300));
        // Erosion just outside the band: the plains stay (or take their cool-plains variant), never chalk.
        String outside = at(plains, climate(0.0, 0, -0.15, -0.55, 0), 100, -300);
        assertTrue(outside.equals("plains") || outside.equals("clover_plains"), outside);
        // Deep and dry: prismachasm, except where the gated inferno cells claim the spot.
        Map<String, Integer> deep = survey(plains, climate(0.0, -0.7, 0, 0, 0.5));
        // With depth 0.5 and humidity -0.7, only prismachasm and inferno may appear anywhere on
        // the grid.
        assertEquals(Map.of(), without(deep, "prismachasm", "inferno"));
        // Inferno must appear at least once but stay rarer than prismachasm, which shows its cells
        // are gated rather than forced.
        assertTrue(deep.getOrDefault("inferno", 0) > 0 && deep.get("inferno") < deep.get("prismachasm"), deep.toString());
    }

    @Test
    void toggleRowsSwapTheirTargetOnlyInsideTheirClimate() {
        ReplacementBiomeSource caves = over(Biomes.DRIPSTONE_CAVES);
        // Cold (-0.5) picks ice_caves and dry (humidity -0.5) picks ancient_delta, each over a
        // dripstone base.
        assertEquals("ice_caves", at(caves, climate(-0.5, 0, 0, 0, 0), 40, 40));
        assertEquals("ancient_delta", at(caves, climate(0.0, -0.5, 0, 0, 0), 40, 40));
        // Both pass: the first toggle row in table order wins.
        assertEquals("ice_caves", at(caves, climate(-0.5, -0.5, 0, 0, 0), 40, 40));
        // A neutral climate matches no toggle row, so all 900 samples keep the dripstone base.
        assertEquals(Map.of("dripstone_caves", 900), survey(caves, climate(0.0, 0.0, 0, 0, 0)));
    }

    @Test
    void weightedRowsShareTheirTargetWithTheBaseByCell() {
        // Desert: joshua 50 and saguaro 50 against the desert's own 100; the outback toggle needs low erosion.
        Map<String, Integer> desert = survey(over(Biomes.DESERT), climate(1.5, -0.5, 0.3, 0.5, 0));
        // With weights 100:50:50, the expected split of 900 is about 450 desert, 225 joshua and
        // 225 saguaro; the thresholds below leave room for cell noise.
        assertEquals(Map.of(), without(desert, "desert", "joshua_desert", "saguaro_desert"));
        assertTrue(desert.get("desert") > 250 && desert.get("joshua_desert") > 100 && desert.get("saguaro_desert") > 100,
                desert.toString());
        // The same climate with erosion lowered from 0.5 to 0.0 lets the outback toggle take over
        // the desert.
        assertEquals("outback", at(over(Biomes.DESERT), climate(1.5, -0.5, 0.3, 0.0, 0), 0, 0));
        // Warm plains: only the grassland row's temperature band matches.
        Map<String, Integer> plains = survey(over(Biomes.PLAINS), climate(0.5, 0, 0.3, 0.5, 0));
        // At temperature 0.5, only grassland may share the plains base.
        assertEquals(Map.of(), without(plains, "plains", "grassland"));
        assertTrue(plains.containsKey("grassland") && plains.containsKey("plains"), plains.toString());
        // A biome no row targets passes through.
        assertEquals(Map.of("badlands", 900), survey(over(Biomes.BADLANDS), climate(0.5, 0, 0.3, 0.5, 0)));
    }

    private static Map<String, Integer> without(Map<String, Integer> counts, String... allowed) {
        // Works on a copy, so the caller's counts are not changed.
        Map<String, Integer> rest = new HashMap<>(counts);
        for (String a : allowed) rest.remove(a);
        return rest;
    }
}
