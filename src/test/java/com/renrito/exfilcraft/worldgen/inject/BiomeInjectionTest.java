/*
 * Checks the biome injection as it appears on the shared host's running server. The overworld and
 * nether level stems must use a ReplacementBiomeSource and the mod's noise settings,
 * "overworld_ru" or "nether_ru". Every overworld placement row's biome must be among the overworld
 * source's possible biomes. Calling the ServerAboutToStart handler again must leave the generator
 * object the same. A ReplacementBiomeSource must also survive an NBT encode and decode with
 * registry-aware ops.
 */
package com.renrito.exfilcraft.worldgen.inject;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import org.junit.jupiter.api.Test;

/** The RU biome injection run on ServerAboutToStartEvent. */
class BiomeInjectionTest {

    private static ChunkGenerator generator(ResourceKey<LevelStem> stem) {
        // Reads the generator from the server's live level-stem registry, which is where the
        // injection takes effect.
        return Host.shared().server().registryAccess().lookupOrThrow(Registries.LEVEL_STEM).getValue(stem).generator();
    }

    @Test
    void overworldAndNetherStemsCarryTheReplacementSource() {
        for (var stem : java.util.List.of(LevelStem.OVERWORLD, LevelStem.NETHER)) {
            ChunkGenerator gen = generator(stem);
            assertInstanceOf(ReplacementBiomeSource.class, gen.getBiomeSource(), stem.toString());
            // Maps the stem to its settings name, so the nether stem must use
            // exfilcraft:nether_ru.
            String dim = stem == LevelStem.OVERWORLD ? "overworld" : "nether";
            // The cast assumes both stems keep a noise-based generator, which is where the
            // settings key is held.
            assertTrue(((NoiseBasedChunkGenerator) gen).generatorSettings()
                    .is(ResourceKey.create(Registries.NOISE_SETTINGS, Identifier.fromNamespaceAndPath("exfilcraft", dim + "_ru"))));
        }
        // Each overworld row's biome is rebuilt as an exfilcraft key and looked up among the
        // possible biomes.
        for (RuBiomePlacements.Row row : RuBiomePlacements.OVERWORLD) {
            var key = ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("exfilcraft", row.biome()));
            assertTrue(generator(LevelStem.OVERWORLD).getBiomeSource().possibleBiomes().stream().anyMatch(h -> h.is(key)),
                    "ported biome missing: " + key);
        }
    }

    @Test
    void injectionIsNotRepeated() {
        ChunkGenerator before = generator(LevelStem.OVERWORLD);
        // Runs the handler a second time against the same server; the generator must stay the
        // identical object, not a newly wrapped one.
        BiomeInjector.onServerAboutToStart(new net.neoforged.neoforge.event.server.ServerAboutToStartEvent(Host.shared().server()));
        assertSame(before, generator(LevelStem.OVERWORLD));
    }

    @Test
    void replacementSourceSurvivesItsCodecRoundTrip() {
        var access = Host.shared().server().registryAccess();
        var biomes = access.lookupOrThrow(Registries.BIOME);
        var plains = biomes.getOrThrow(net.minecraft.world.level.biome.Biomes.PLAINS);
        // Wraps a single-plains base under the "overworld" table, so the possible biomes are
        // plains plus the table's targets.
        var source = new ReplacementBiomeSource(new net.minecraft.world.level.biome.FixedBiomeSource(plains), "overworld", biomes);
        // RegistryOps over NBT let the encoder and decoder handle biome holders through the
        // registry access.
        var ops = net.minecraft.resources.RegistryOps.create(net.minecraft.nbt.NbtOps.INSTANCE, access);
        var codec = net.minecraft.world.level.biome.BiomeSource.CODEC;
        var parsed = codec.parse(ops, codec.encodeStart(ops, source).getOrThrow()).getOrThrow();
        assertInstanceOf(ReplacementBiomeSource.class, parsed);
        // The decoded source must report one possible biome per overworld row plus the wrapped
        // plains.
        assertEquals(RuBiomePlacements.OVERWORLD.size() + 1, parsed.possibleBiomes().size());
        // A dimension name other than the two the placements cover, here "end", must be rejected
        // by the constructor.
        assertThrows(IllegalArgumentException.class,
                () -> new ReplacementBiomeSource(new net.minecraft.world.level.biome.FixedBiomeSource(plains), "end", biomes));
    }
}
