/*
 * Checks the raid-End biome source by calling getNoiseBiome directly with a hand-built climate
 * sampler, so no terrain has to be generated. Positions are given in quarts, where four quarts
 * make one chunk, and only the erosion channel varies between calls. bandOf maps each returned
 * biome back to its band through the EndBiomes table, so the assertions test bands rather than
 * single biomes.
 */
package com.renrito.exfilcraft.dimension;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunctions;
import org.junit.jupiter.api.Test;

/** The raid-End biome layout: the Heart around the origin, then bands picked from the island density. */
class EndBiomeLayoutTest {

    /**
     * Every density function is constant zero except erosion, and the parameter-point list is
     * empty, so all positions sample the same value.
     */
    private static Climate.Sampler density(double erosion) {
        var zero = DensityFunctions.constant(0);
        return new Climate.Sampler(zero, zero, zero, DensityFunctions.constant(erosion), zero, zero, List.of());
    }

    /**
     * Scans EndBiomes.ALL in order. A biome missing from the table fails the test instead of
     * yielding null.
     */
    private static EndBiomes.Band bandOf(Holder<Biome> biome) {
        for (EndBiomes.Entry e : EndBiomes.ALL) if (biome.is(e.key())) return e.band();
        return fail("not a raid-End biome: " + biome);
    }

    @Test
    void heartThenDensityBands() {
        var biomes = Host.shared().server().registryAccess().lookupOrThrow(Registries.BIOME);
        EndBiomeSource source = EndBiomeSource.create(biomes);
        // The table is expected to hold 21 entries.
        assertEquals(21, EndBiomes.ALL.size());
        // chunk (11,11) lies inside the 16-chunk Heart radius, chunk (12,12) outside; quart = chunk * 4
        assertTrue(source.getNoiseBiome(44, 16, 44, density(0.5)).is(EndBiomes.heart()));
        // At one quart outside the Heart, densities 0.5, 0.0 and -0.1 give highlands, midlands and
        // barrens, so the band thresholds fall between those values.
        assertEquals(EndBiomes.Band.HIGHLANDS, bandOf(source.getNoiseBiome(48, 16, 48, density(0.5))));
        assertEquals(EndBiomes.Band.MIDLANDS, bandOf(source.getNoiseBiome(48, 16, 48, density(0.0))));
        assertEquals(EndBiomes.Band.BARRENS, bandOf(source.getNoiseBiome(48, 16, 48, density(-0.1))));
        // Islands is sampled at x -48, chunk -12, also outside the Heart, with the lowest density.
        assertEquals(EndBiomes.Band.ISLANDS, bandOf(source.getNoiseBiome(-48, 16, 48, density(-0.5))));
        // one biome per chunk: every quart of a chunk agrees
        assertSame(source.getNoiseBiome(400, 16, 400, density(0.0)), source.getNoiseBiome(403, 16, 403, density(0.0)));
    }
}
