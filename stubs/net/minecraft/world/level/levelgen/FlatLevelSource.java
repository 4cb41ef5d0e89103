// Stand-in for Minecraft's class FlatLevelSource: the flat-world chunk generator (no terrain is generated).
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

public class FlatLevelSource extends ChunkGenerator {
    private final FlatLevelGeneratorSettings settings;

    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
        super(new FixedBiomeSource(settings.getBiome()));
        this.settings = settings;
    }

    public FlatLevelGeneratorSettings settings() {
        return settings;
    }

    /**
     * Returns null here; the game returns the flat generator's codec.
     */
    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return null;
    }
}
