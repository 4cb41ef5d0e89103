package com.renrito.exfilcraft.raid;

import com.renrito.exfilcraft.dimension.DeepDarkChunkGenerator;
import com.renrito.exfilcraft.dimension.EndBiomes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * How a {@link RaidMap} builds its raid dimension's chunk generator.
 * <ul>
 *   <li>{@link Procedural} — clones the live <b>overworld</b> generator as-is.</li>
 *   <li>{@link Nether} — clones the vanilla Nether generator.</li>
 *   <li>{@link End} — stock End noise settings with our {@code EndBiomeSource} and a
 *       per-biome surface rule from {@link EndBiomes}.</li>
 *   <li>{@link DeepDark} — stock CAVES noise settings, made slightly denser, all
 *       deepslate, fixed to the Deep Dark biome.</li>
 * </ul>
 */
public interface RaidMapSource {

    /**
     * Builds the generator for a raid dimension. Every implementation here returns a new instance
     * per call.
     */
    ChunkGenerator createGenerator(MinecraftServer server);

    /**
     * Clones a loaded vanilla dimension's generator through its codec, the same way
     * {@link Procedural} clones the overworld. Throws if that level is not loaded.
     */
    static ChunkGenerator cloneVanillaGenerator(MinecraftServer server,
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim, String label) {
        // getLevel returns null for a dimension that is not loaded, hence the explicit exception
        // naming the label.
        net.minecraft.server.level.ServerLevel level = server.getLevel(dim);
        if (level == null) {
            throw new IllegalStateException("Cannot build the " + label
                    + " raid generator: vanilla level " + dim.identifier() + " is not loaded");
        }
        ChunkGenerator gen = level.getChunkSource().getGenerator();
        net.minecraft.resources.RegistryOps<net.minecraft.nbt.Tag> ops =
                net.minecraft.resources.RegistryOps.create(
                        net.minecraft.nbt.NbtOps.INSTANCE, server.registryAccess());
        // Encoding and parsing back yields a separate generator with the same settings instead of
        // sharing the live level's instance. RegistryOps lets registry references such as biomes
        // and noise settings be written and resolved through the server's registries. Either
        // getOrThrow throws if the codec fails.
        return ChunkGenerator.CODEC.parse(ops,
                        ChunkGenerator.CODEC.encodeStart(ops, gen).getOrThrow())
                .getOrThrow();
    }

    // -- Procedural (Overworld) ------------------------------------------------

    final class Procedural implements RaidMapSource {
        public static final Procedural INSTANCE = new Procedural();
        private Procedural() {}

        @Override
        public ChunkGenerator createGenerator(MinecraftServer server) {
            // Clone the live overworld generator as-is, through its codec.
            ChunkGenerator overworldGen = server.overworld().getChunkSource().getGenerator();
            // Same codec round trip as cloneVanillaGenerator, but the overworld is taken directly,
            // without the not-loaded check.
            net.minecraft.resources.RegistryOps<net.minecraft.nbt.Tag> ops =
                    net.minecraft.resources.RegistryOps.create(
                            net.minecraft.nbt.NbtOps.INSTANCE, server.registryAccess());
            return ChunkGenerator.CODEC.parse(ops,
                            ChunkGenerator.CODEC.encodeStart(ops, overworldGen).getOrThrow())
                    .getOrThrow();
        }
    }

    // -- Nether ----------------------------------------------------------------

    final class Nether implements RaidMapSource {
        public static final Nether INSTANCE = new Nether();
        private Nether() {}

        @Override
        public ChunkGenerator createGenerator(MinecraftServer server) {
            // Vanilla Nether generator, cloned unchanged.
            return cloneVanillaGenerator(server, Level.NETHER, "Nether");
        }
    }

    // -- End -------------------------------------------------------------------

    final class End implements RaidMapSource {
        public static final End INSTANCE = new End();
        private End() {}

        @Override
        public ChunkGenerator createGenerator(MinecraftServer server) {
            // Stock End noise settings with the surface rule replaced by our per-biome
            // cover/stone, on our EndBiomeSource.
            net.minecraft.core.Registry<net.minecraft.world.level.biome.Biome> biomes =
                    server.registryAccess().lookupOrThrow(Registries.BIOME);
            // Only the surface rule differs from the stock End settings; every other field is
            // copied below unchanged.
            net.minecraft.world.level.levelgen.NoiseGeneratorSettings base =
                    server.registryAccess().lookupOrThrow(Registries.NOISE_SETTINGS)
                            .getOrThrow(net.minecraft.world.level.levelgen.NoiseGeneratorSettings.END)
                            .value();
            net.minecraft.world.level.levelgen.NoiseGeneratorSettings dressed =
                    new net.minecraft.world.level.levelgen.NoiseGeneratorSettings(
                            base.noiseSettings(),
                            base.defaultBlock(),
                            base.defaultFluid(),
                            base.noiseRouter(),
                            endSurface(biomes),
                            base.spawnTarget(),
                            base.seaLevel(),
                            base.disableMobGeneration(),
                            base.aquifersEnabled(),
                            base.oreVeinsEnabled(),
                            base.useLegacyRandomSource());
            // Holder.direct wraps settings that are not in the registry.
            return new net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator(
                    com.renrito.exfilcraft.dimension.EndBiomeSource.create(biomes),
                    net.minecraft.core.Holder.direct(dressed));
        }

        /**
         * Per-biome land: every {@link EndBiomes} entry with a cover gets its own
         * cover/stone. Everything else falls through to bare end stone.
         */
        private static net.minecraft.world.level.levelgen.SurfaceRules.RuleSource endSurface(
                net.minecraft.core.HolderGetter<net.minecraft.world.level.biome.Biome> biomes) {
            java.util.List<net.minecraft.world.level.levelgen.SurfaceRules.RuleSource> rules =
                    new java.util.ArrayList<>();
            // SurfaceRules.sequence uses the first rule that yields a block, so the per-biome
            // rules come first and the end stone fallback must stay last.
            for (EndBiomes.Entry e : EndBiomes.ALL) {
                if (e.cover() == null) continue; // no cover: falls through to end stone
                // Whenever cover is set, stone is read as well and must be non-null.
                rules.add(ground(biomes, e.key(), e.cover().get(), e.stone().get()));
            }
            rules.add(net.minecraft.world.level.levelgen.SurfaceRules.state(
                    Blocks.END_STONE.defaultBlockState())); // fallback for every other biome
            return net.minecraft.world.level.levelgen.SurfaceRules.sequence(
                    rules.toArray(new net.minecraft.world.level.levelgen.SurfaceRules.RuleSource[0]));
        }

        /** Per-biome floor: cover on the floor, stone under it. */
        private static net.minecraft.world.level.levelgen.SurfaceRules.RuleSource ground(
                net.minecraft.core.HolderGetter<net.minecraft.world.level.biome.Biome> biomes,
                net.minecraft.resources.ResourceKey<net.minecraft.world.level.biome.Biome> biome,
                net.minecraft.world.level.block.Block cover,
                net.minecraft.world.level.block.Block stone) {
            // Inside its biome, ON_FLOOR places cover on the floor surface and UNDER_FLOOR places
            // stone below it. Where neither holds, this rule yields nothing and the next one in
            // the sequence is tried.
            return net.minecraft.world.level.levelgen.SurfaceRules.ifTrue(
                    net.minecraft.world.level.levelgen.SurfaceRules.isBiome(biomes, biome),
                    net.minecraft.world.level.levelgen.SurfaceRules.sequence(
                            net.minecraft.world.level.levelgen.SurfaceRules.ifTrue(
                                    net.minecraft.world.level.levelgen.SurfaceRules.ON_FLOOR,
                                    net.minecraft.world.level.levelgen.SurfaceRules.state(
                                            cover.defaultBlockState())),
                            net.minecraft.world.level.levelgen.SurfaceRules.ifTrue(
                                    net.minecraft.world.level.levelgen.SurfaceRules.UNDER_FLOOR,
                                    net.minecraft.world.level.levelgen.SurfaceRules.state(
                                            stone.defaultBlockState()))));
        }

    }

    // -- Deep Dark -------------------------------------------------------------

    /**
     * Stock CAVES noise settings with the final density raised by {@link #DENSITY_BIAS},
     * deepslate as default block and surface, sea level at {@link #DEEPDARK_SEA_LEVEL},
     * and the Deep Dark biome everywhere.
     */
    final class DeepDark implements RaidMapSource {
        public static final DeepDark INSTANCE = new DeepDark();
        private DeepDark() {}

        /** Sea level, at the bottom of the world. */
        private static final int DEEPDARK_SEA_LEVEL = -64;
        /** Added to the CAVES {@code finalDensity} to make the terrain a little more solid. */
        private static final double DENSITY_BIAS = 0.04;

        @Override
        public ChunkGenerator createGenerator(MinecraftServer server) {
            // Fixed to the Deep Dark biome.
            Holder<Biome> deepDark = server.registryAccess().lookupOrThrow(Registries.BIOME)
                    .getOrThrow(Biomes.DEEP_DARK);
            net.minecraft.world.level.levelgen.NoiseGeneratorSettings base =
                    server.registryAccess().lookupOrThrow(Registries.NOISE_SETTINGS)
                            .getOrThrow(net.minecraft.world.level.levelgen.NoiseGeneratorSettings.CAVES).value();

            // Raise the whole density field by DENSITY_BIAS; every other router entry is kept.
            net.minecraft.world.level.levelgen.NoiseRouter r = base.noiseRouter();
            // A positive final density means solid, so adding 0.04 turns samples between -0.04 and
            // 0 from air into the default block: a sample of -0.03 becomes 0.01.
            net.minecraft.world.level.levelgen.DensityFunction denser = net.minecraft.world.level.levelgen.DensityFunctions.add(
                    r.finalDensity(), net.minecraft.world.level.levelgen.DensityFunctions.constant(DENSITY_BIAS));
            // Arguments follow the NoiseRouter constructor order. Only the finalDensity slot takes
            // the new function.
            net.minecraft.world.level.levelgen.NoiseRouter router = new net.minecraft.world.level.levelgen.NoiseRouter(
                    r.barrierNoise(), r.fluidLevelFloodednessNoise(), r.fluidLevelSpreadNoise(), r.lavaNoise(),
                    r.temperature(), r.vegetation(), r.continents(), r.erosion(),
                    r.depth(), r.ridges(), r.preliminarySurfaceLevel(), denser,
                    r.veinToggle(), r.veinRidged(), r.veinGap());

            net.minecraft.world.level.block.state.BlockState deepslate =
                    net.minecraft.world.level.block.Blocks.DEEPSLATE.defaultBlockState();
            // Surface with deepslate instead of the CAVES surface rule.
            net.minecraft.world.level.levelgen.SurfaceRules.RuleSource surface =
                    net.minecraft.world.level.levelgen.SurfaceRules.state(deepslate);
            // Aquifers, ore veins, spawn target and mob generation stay as in CAVES.
            net.minecraft.world.level.levelgen.NoiseGeneratorSettings dry =
                    new net.minecraft.world.level.levelgen.NoiseGeneratorSettings(
                            base.noiseSettings(),
                            deepslate, // default_block
                            base.defaultFluid(),
                            router,    // router with the biased final density
                            surface,   // surface = deepslate, not stone
                            base.spawnTarget(),
                            DEEPDARK_SEA_LEVEL,
                            base.disableMobGeneration(),
                            base.aquifersEnabled(),
                            base.oreVeinsEnabled(),
                            base.useLegacyRandomSource());
            // FixedBiomeSource returns Deep Dark for every position.
            return new DeepDarkChunkGenerator(
                    new net.minecraft.world.level.biome.FixedBiomeSource(deepDark),
                    net.minecraft.core.Holder.direct(dry));
        }
    }
}
