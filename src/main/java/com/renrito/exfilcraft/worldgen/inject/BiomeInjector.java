package com.renrito.exfilcraft.worldgen.inject;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.slf4j.Logger;

/**
 * Live wrap of the overworld and nether stems' biome sources with {@link ReplacementBiomeSource},
 * running on {@link ServerAboutToStartEvent}. Each noise-based stem gets a new generator whose
 * biome source wraps the original one and whose noise settings put our surface rules ahead of the
 * original ones. Stems already wrapped are skipped, and stems with a generator that is not
 * noise-based are left alone with a warning.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class BiomeInjector {
    private static final Logger LOGGER = LogUtils.getLogger();

    private BiomeInjector() {}

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        MinecraftServer server = event.getServer();
        // Each stem is handled on its own, so a skip or warning for one does not stop the other.
        inject(server, LevelStem.OVERWORLD, "overworld", RuBiomePlacements.OVERWORLD);
        inject(server, LevelStem.NETHER, "nether", RuBiomePlacements.NETHER);
    }

    private static void inject(MinecraftServer server, ResourceKey<LevelStem> stemKey,
                               String dimension, List<RuBiomePlacements.Row> table) {
        Registry<LevelStem> registry = server.registryAccess().lookupOrThrow(Registries.LEVEL_STEM);
        LevelStem stem = registry.getValue(stemKey);
        if (stem == null) {
            LOGGER.warn("RU biome injection: no {} stem — skipping", dimension);
            return;
        }
        // Checked before anything is built, so running again in the same server lifetime changes
        // nothing.
        if (stem.generator().getBiomeSource() instanceof ReplacementBiomeSource) {
            // Already wrapped; rebuilding would stack a second wrapper.
            return;
        }
        if (stem.generator() instanceof NoiseBasedChunkGenerator noiseGen) {
            HolderGetter<Biome> biomes = server.registryAccess().lookupOrThrow(Registries.BIOME);
            NoiseGeneratorSettings base = noiseGen.generatorSettings().value();
            // Any name other than "overworld" gets the nether rules.
            SurfaceRules.RuleSource ours = dimension.equals("overworld")
                    ? RuSurfaceRules.overworld(biomes) : RuSurfaceRules.nether(biomes);
            // Our rules lead; the original rules apply wherever ours do not match.
            NoiseGeneratorSettings dressed = new NoiseGeneratorSettings(
                    base.noiseSettings(), base.defaultBlock(), base.defaultFluid(), base.noiseRouter(),
                    SurfaceRules.sequence(ours, base.surfaceRule()),
                    base.spawnTarget(), base.seaLevel(), base.disableMobGeneration(),
                    base.aquifersEnabled(), base.oreVeinsEnabled(), base.useLegacyRandomSource());
            // Register the dressed settings under their own id so the codec path resolves them by
            // reference.
            Holder<NoiseGeneratorSettings> settingsHolder = registerNoiseSettings(server,
                    ResourceKey.create(Registries.NOISE_SETTINGS,
                            Identifier.fromNamespaceAndPath("exfilcraft", dimension + "_ru")),
                    dressed);
            // The wrapper is built around the stem's current biome source, which the codec then
            // encodes as "wrapped".
            ChunkGenerator newGen = new NoiseBasedChunkGenerator(
                    new ReplacementBiomeSource(noiseGen.getBiomeSource(), dimension, biomes),
                    settingsHolder);
            // Unfreeze, rebind the stem's holder in place, refreeze.
            @SuppressWarnings("unchecked")
            MappedRegistry<LevelStem> mutable = (MappedRegistry<LevelStem>) registry;
            // Only while unfrozen can the existing holder be rebound. Rebinding in place means
            // anything already holding this stem's holder sees the new stem.
            mutable.unfreeze(false);
            // Dimension type and seed override carry over from the old stem. Only the generator
            // changes.
            registry.getOrThrow(stemKey).bindValue(new LevelStem(stem.type(), newGen, stem.seedOverride()));
            mutable.freeze();
            // The new generator must survive a codec round trip with all our biomes intact.
            assertSurvivesRoundTrip(server, dimension, newGen, table);
            LOGGER.info("RU biome injection: {} stem now carries {} ported biome(s) over its vanilla source",
                    dimension, table.size());
        } else {
            LOGGER.warn("RU biome injection: {} generator is {} (not noise-based) — skipping",
                    dimension, stem.generator().getClass().getName());
        }
    }

    /**
     * Register the dressed settings under their own id. Idempotent on re-run: an id that is
     * already registered returns its existing holder.
     */
    private static Holder<NoiseGeneratorSettings> registerNoiseSettings(MinecraftServer server,
                                                                        ResourceKey<NoiseGeneratorSettings> key,
                                                                        NoiseGeneratorSettings settings) {
        Registry<NoiseGeneratorSettings> registry = server.registryAccess()
                .lookupOrThrow(Registries.NOISE_SETTINGS);
        // On reuse, the existing holder is returned and the settings passed in are ignored, even
        // if they differ.
        if (registry.containsKey(key)) {
            // Re-run in the same server lifetime: reuse the existing holder.
            return registry.getOrThrow(key);
        }
        @SuppressWarnings("unchecked")
        MappedRegistry<NoiseGeneratorSettings> mutable = (MappedRegistry<NoiseGeneratorSettings>) registry;
        mutable.unfreeze(false);
        // The registry is unfrozen only for this one registration and refrozen right after.
        Holder.Reference<NoiseGeneratorSettings> holder = Registry.registerForHolder(registry, key, settings);
        mutable.freeze();
        return holder;
    }

    /** Encode the generator with the server's registry ops, parse it back, and assert every ported
     *  biome is still a possible biome of the parsed source. Fails the world load loudly. */
    private static void assertSurvivesRoundTrip(MinecraftServer server, String dimension,
                                                ChunkGenerator gen, List<RuBiomePlacements.Row> table) {
        // Registry-aware ops are needed because the codec reads the biome getter from them.
        RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, server.registryAccess());
        // getOrThrow also throws if encoding or parsing fails, which likewise fails the world
        // load.
        ChunkGenerator parsed = ChunkGenerator.CODEC
                .parse(ops, ChunkGenerator.CODEC.encodeStart(ops, gen).getOrThrow()).getOrThrow();
        BiomeSource parsedSource = parsed.getBiomeSource();
        List<String> missing = new java.util.ArrayList<>();
        for (RuBiomePlacements.Row row : table) {
            ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME,
                    Identifier.fromNamespaceAndPath("exfilcraft", row.biome()));
            // Matched by registry key, so a biome counts only if the parsed source lists a holder
            // with that exact key.
            if (parsedSource.possibleBiomes().stream().noneMatch(h -> h.is(key))) {
                missing.add(key.identifier().toString());
            }
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("RU biome injection: the " + dimension
                    + " generator did not survive its codec round trip — the re-parsed biome source is missing "
                    + String.join(", ", missing)
                    + ". Raid/home clones of this dimension would silently generate vanilla biomes.");
        }
    }
}
