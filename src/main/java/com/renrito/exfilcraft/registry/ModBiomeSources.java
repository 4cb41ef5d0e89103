package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.dimension.EndBiomeSource;
import com.renrito.exfilcraft.worldgen.inject.ReplacementBiomeSource;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Biome source codecs. A dimension's generator names its biome source by these type ids, and
 * BiomeInjector checks that a wrapped source survives a codec round trip, which needs them
 * registered.
 */
public final class ModBiomeSources {
    private ModBiomeSources() {}

    public static final DeferredRegister<MapCodec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.BIOME_SOURCE, "exfilcraft");

    /** The wrapping source that swaps in the injected biomes. */
    public static final Supplier<MapCodec<ReplacementBiomeSource>> REPLACEMENT =
            BIOME_SOURCES.register("replacement", () -> ReplacementBiomeSource.CODEC);

    /** The raid End's own biome layout. */
    public static final Supplier<MapCodec<EndBiomeSource>> END =
            BIOME_SOURCES.register("end", () -> EndBiomeSource.CODEC);
}
