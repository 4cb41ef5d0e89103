/*
 * Generates Deep Dark terrain with the standard noise pipeline but builds its own structure state,
 * so the only structure set it places is the one DeepDarkStructures.structureSet() returns. The
 * codec stores the biome source and noise settings, which lets the generator be rebuilt from data;
 * createState is where structures are chosen.
 */
package com.renrito.exfilcraft.dimension;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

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
 * Noise-based chunk generator for the Deep Dark whose only structure set is the giant ancient city
 * from {@link DeepDarkStructures}.
 */
public class DeepDarkChunkGenerator extends NoiseBasedChunkGenerator {

    /**
     * The two fields are decoded in order into the constructor's two arguments, so the group()
     * order must match the constructor signature.
     */
    public static final MapCodec<DeepDarkChunkGenerator> CODEC =
            RecordCodecBuilder.mapCodec(inst -> inst.group(
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
                    NoiseGeneratorSettings.CODEC.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::generatorSettings)
            ).apply(inst, inst.stable(DeepDarkChunkGenerator::new)));

    public DeepDarkChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource, settings);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /**
     * Uses only the giant-city structure set, or no structure sets at all while the giant city is
     * not registered.
     */
    @Override
    public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> structureSets,
                                                    RandomState randomState, long seed) {
        // Read on every call: if registerGiantCity has not run yet or failed, this is null and the
        // state gets an empty stream, so no structures are placed instead of an error being
        // raised.
        Holder<StructureSet> giant = DeepDarkStructures.structureSet();
        java.util.stream.Stream<Holder<StructureSet>> possible = giant == null
                ? java.util.stream.Stream.of()
                : java.util.stream.Stream.of(giant);
        // createForFlat takes the given stream as the complete list of structure sets for this
        // level, in place of the structureSets lookup passed in.
        return ChunkGeneratorStructureState.createForFlat(randomState, seed, this.getBiomeSource(), possible);
    }
}
