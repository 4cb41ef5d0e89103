/*
 * Registers the codecs of two custom chunk generators so dimension data can name them by id, for
 * example "exfilcraft:deep_dark".
 */
package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.dimension.DeepDarkChunkGenerator;
import com.renrito.exfilcraft.dimension.NoStructureChunkGenerator;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModChunkGenerators {
    private ModChunkGenerators() {}

    /**
     * The register holds codecs, not generators. The game builds each generator by decoding a
     * dimension's settings with the matching codec.
     */
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "exfilcraft");

    /**
     * The supplier returns the generator's static CODEC, so registration reuses that single
     * instance.
     */
    public static final Supplier<MapCodec<NoStructureChunkGenerator>> NO_STRUCTURE =
            CHUNK_GENERATORS.register("no_structure", () -> NoStructureChunkGenerator.CODEC);

    public static final Supplier<MapCodec<DeepDarkChunkGenerator>> DEEP_DARK =
            CHUNK_GENERATORS.register("deep_dark", () -> DeepDarkChunkGenerator.CODEC);
}
