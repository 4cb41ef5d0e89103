// Stand-in for Minecraft's class NoiseBasedChunkGenerator: a chunk generator driven by noise settings (the overworld's, the nether's and the End's lay a flat floor).
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
            NoiseGeneratorSettings.CODEC.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::generatorSettings)
    ).apply(i, i.stable(NoiseBasedChunkGenerator::new)));

    private final Holder<NoiseGeneratorSettings> settings;
    // The overworld's settings (the vanilla entry, or one registered in its place such as "<ns>:overworld_ru") lay
    // the floor, and so do the nether's and the End's (or copies of them), of their own default block; the caves
    // settings and inline ones do not.
    private final boolean flatFloor;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
        this.flatFloor = settings.unwrapKey().map(k -> k.identifier().getPath().startsWith("overworld")).orElse(false)
                || !settings.value().defaultBlock().is(Blocks.STONE);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() {
        return settings;
    }

    @Override
    public boolean hasFlatFloor() {
        return flatFloor;
    }

    // A floor of other settings than the overworld's is all their default block (netherrack, end stone).
    @Override
    public BlockState floorState(int y, int minY) {
        BlockState own = settings.value().defaultBlock();
        BlockState floor = super.floorState(y, minY);
        return floor == null || own.is(Blocks.STONE) ? floor : own;
    }

}
