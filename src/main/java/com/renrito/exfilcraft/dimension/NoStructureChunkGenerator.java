package com.renrito.exfilcraft.dimension;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * A noise-based terrain generator that places no structures at all.
 *
 * <p>Terrain is generated as by a normal {@link NoiseBasedChunkGenerator}; only
 * {@link #createState} is overridden, to hand back a structure state with no placements, so no
 * structure ever gets a position.</p>
 */
public class NoStructureChunkGenerator extends NoiseBasedChunkGenerator {

    /**
     * Only the biome source and settings are serialized; the structure sets have no field here.
     */
    public static final MapCodec<NoStructureChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(inst ->
        inst.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
            NoiseGeneratorSettings.CODEC.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::generatorSettings)
        ).apply(inst, inst.stable(NoStructureChunkGenerator::new))
    );

    public NoStructureChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource, settings);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /**
     * Always an empty structure state: with an empty placement set no structure is ever considered.
     */
    @Override
    public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> structureSets,
                                                    RandomState randomState, long seed) {
        // The structureSets argument is ignored, and the empty stream leaves no structure
        // placement to evaluate.
        return ChunkGeneratorStructureState.createForFlat(randomState, seed, this.getBiomeSource(), Stream.empty());
    }
}
