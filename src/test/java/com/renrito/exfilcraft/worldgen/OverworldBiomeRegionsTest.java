package com.renrito.exfilcraft.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.raid.RaidMapSource;
import com.renrito.exfilcraft.shop.HomeBiomeCatalog;
import com.renrito.exfilcraft.worldgen.inject.ReplacementBiomeSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import org.junit.jupiter.api.Test;

/** The overworld's biomes as a plot's biome search and the raid maps see them: the catalog's, in regions, wrapped. */
class OverworldBiomeRegionsTest {

    // What the plot search samples: random columns within the plot span, through a copy of the overworld's generator.
    private static Set<String> sampled(int tries, long seed) {
        MinecraftServer server = Host.shared().server();
        ChunkGenerator gen = RaidMapSource.Procedural.INSTANCE.createGenerator(server);
        BiomeSource source = gen.getBiomeSource();
        assertInstanceOf(ReplacementBiomeSource.class, source, "the mod's source wraps the overworld's");
        Climate.Sampler sampler = RandomState.create(((NoiseBasedChunkGenerator) gen).generatorSettings().value(), null,
                server.overworld().getSeed()).sampler();
        RandomSource rng = RandomSource.create(seed);
        Set<String> found = new HashSet<>();
        for (int i = 0; i < tries; i++) {
            int x = rng.nextInt(4_000_001) - 2_000_000, z = rng.nextInt(4_000_001) - 2_000_000;
            Holder<Biome> b = source.getNoiseBiome(x >> 2, 64 >> 2, z >> 2, sampler);
            found.add(b.unwrapKey().orElseThrow().identifier().toString());
        }
        return found;
    }

    @Test
    void aPlotSearchesBudgetFindsEveryVanillaBiomeOfTheCatalogInThePlotSpan() {
        Set<String> found = sampled(3_000, 1);
        List<String> missing = HomeBiomeCatalog.ENTRIES.stream().map(HomeBiomeCatalog.Entry::id)
                .filter(id -> id.startsWith("minecraft:") && !found.contains(id)).toList();
        assertEquals(List.of(), missing);
        assertTrue(found.contains("exfilcraft:blackwood_taiga") && found.contains("exfilcraft:outback"),
                "the mod's biomes stand in for vanilla ones: " + new TreeSet<>(found));
    }

    @Test
    void everyBiomeOfTheCatalogLiesSomewhereInTheOverworld() {
        Set<String> found = sampled(200_000, 2);
        assertEquals(List.of(), HomeBiomeCatalog.ENTRIES.stream().map(HomeBiomeCatalog.Entry::id)
                .filter(id -> !found.contains(id)).toList());
    }
}
