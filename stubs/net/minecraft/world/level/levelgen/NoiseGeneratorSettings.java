// Stand-in for Minecraft's class NoiseGeneratorSettings: the blocks, router, surface rule and sea level of a noise generator.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public record NoiseGeneratorSettings(NoiseSettings noiseSettings, BlockState defaultBlock, BlockState defaultFluid,
        NoiseRouter noiseRouter, SurfaceRules.RuleSource surfaceRule, List<Climate.ParameterPoint> spawnTarget,
        int seaLevel, boolean disableMobGeneration, boolean aquifersEnabled, boolean oreVeinsEnabled,
        boolean useLegacyRandomSource) {
    // Inline settings carry only their sea level; everything else keeps the dummy's values.
    public static final Codec<NoiseGeneratorSettings> DIRECT_CODEC = Codec.INT.optionalFieldOf("sea_level", 63)
            .xmap(NoiseGeneratorSettings::withSeaLevel, NoiseGeneratorSettings::seaLevel).codec();
    public static final Codec<Holder<NoiseGeneratorSettings>> CODEC =
            RegistryFileCodec.create(Registries.NOISE_SETTINGS, DIRECT_CODEC);

    public static final ResourceKey<NoiseGeneratorSettings> OVERWORLD = create("overworld");
    public static final ResourceKey<NoiseGeneratorSettings> LARGE_BIOMES = create("large_biomes");
    public static final ResourceKey<NoiseGeneratorSettings> AMPLIFIED = create("amplified");
    public static final ResourceKey<NoiseGeneratorSettings> NETHER = create("nether");
    public static final ResourceKey<NoiseGeneratorSettings> END = create("end");
    public static final ResourceKey<NoiseGeneratorSettings> CAVES = create("caves");
    public static final ResourceKey<NoiseGeneratorSettings> FLOATING_ISLANDS = create("floating_islands");

    public static NoiseGeneratorSettings dummy() {
        return withSeaLevel(63);
    }

    // Neutral settings over the given default block and fluid (the nether's netherrack and lava, the End's end stone).
    public static NoiseGeneratorSettings dummy(BlockState defaultBlock, BlockState defaultFluid) {
        NoiseGeneratorSettings d = dummy();
        return new NoiseGeneratorSettings(d.noiseSettings(), defaultBlock, defaultFluid, d.noiseRouter(), d.surfaceRule(),
                d.spawnTarget(), d.seaLevel(), false, false, false, false);
    }

    // Neutral settings whose climate the given router reads (the overworld's plain regions).
    public static NoiseGeneratorSettings dummy(NoiseRouter router) {
        NoiseGeneratorSettings d = dummy();
        return new NoiseGeneratorSettings(d.noiseSettings(), d.defaultBlock(), d.defaultFluid(), router, d.surfaceRule(),
                d.spawnTarget(), d.seaLevel(), false, false, false, false);
    }

    private static NoiseGeneratorSettings withSeaLevel(int seaLevel) {
        return new NoiseGeneratorSettings(NoiseSettings.OVERWORLD_NOISE_SETTINGS, Blocks.STONE.defaultBlockState(),
                Blocks.WATER.defaultBlockState(), NoiseRouter.none(), SurfaceRules.sequence(), List.of(), seaLevel,
                false, false, false, false);
    }

    private static ResourceKey<NoiseGeneratorSettings> create(String path) {
        return ResourceKey.create(Registries.NOISE_SETTINGS, Identifier.withDefaultNamespace(path));
    }
}
