// Stand-in for Minecraft's class MultiNoiseBiomeSource: the overworld's biome source, its biomes laid out in plain square regions.
package net.minecraft.world.level.biome;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.DensityFunction;

public class MultiNoiseBiomeSource extends BiomeSource {
    // {"preset": "minecraft:overworld"}: the preset's biomes are looked up again when it is read back.
    public static final MapCodec<MultiNoiseBiomeSource> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Identifier.CODEC.fieldOf("preset").forGetter(s -> s.preset),
            RegistryOps.retrieveGetter(Registries.BIOME)
    ).apply(i, i.stable(MultiNoiseBiomeSource::new)));

    public static final Identifier OVERWORLD = Identifier.withDefaultNamespace("overworld");

    // The overworld biomes the stand-in lays out: the game's surface biomes that the mod's plot catalog names, and
    // those the catalog's own biomes stand in for.
    private static final List<ResourceKey<Biome>> OVERWORLD_BIOMES = List.of(Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS,
            Biomes.FOREST, Biomes.FLOWER_FOREST, Biomes.BIRCH_FOREST, Biomes.DARK_FOREST, Biomes.TAIGA, Biomes.SNOWY_TAIGA,
            Biomes.OLD_GROWTH_PINE_TAIGA, Biomes.SAVANNA, Biomes.DESERT, Biomes.JUNGLE, Biomes.SPARSE_JUNGLE, Biomes.SWAMP,
            Biomes.BADLANDS, Biomes.CHERRY_GROVE, Biomes.MEADOW, Biomes.GROVE, Biomes.SNOWY_PLAINS, Biomes.MUSHROOM_FIELDS,
            Biomes.OLD_GROWTH_SPRUCE_TAIGA, Biomes.OLD_GROWTH_BIRCH_FOREST, Biomes.WINDSWEPT_FOREST, Biomes.WINDSWEPT_SAVANNA,
            Biomes.WOODED_BADLANDS, Biomes.BEACH);

    // Side of a region in blocks: one biome and one climate point each (no climate is searched).
    public static final int REGION = 1024;

    private final Identifier preset;
    private final List<Holder<Biome>> biomes;

    public MultiNoiseBiomeSource(Identifier preset, HolderGetter<Biome> lookup) {
        this.preset = preset;
        this.biomes = OVERWORLD_BIOMES.stream().<Holder<Biome>>map(lookup::getOrThrow).toList();
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return biomes.stream();
    }

    // The region's biome, whatever the height (the floor is flat).
    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        int h = regionHash(quartX << 2, quartZ << 2, 0);
        return biomes.get(Math.floorMod(h, biomes.size()));
    }

    /**
     * A climate parameter read plainly from the regions: each region holds its own value in [-1, 1] for the
     * parameter of that salt, so climate-bound choices vary from region to region as they do across the game's world.
     */
    public static DensityFunction regionClimate(int salt) {
        return context -> (regionHash(context.blockX(), context.blockZ(), salt) & 0xFFFF) / 32767.5 - 1.0;
    }

    // A well-mixed hash of the region holding the block column, so neighbouring regions differ.
    private static int regionHash(int blockX, int blockZ, int salt) {
        long h = Math.floorDiv(blockX, REGION) * 0x9E3779B97F4A7C15L ^ Math.floorDiv(blockZ, REGION) * 0xC2B2AE3D27D4EB4FL
                ^ salt * 0x165667B19E3779F9L;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 32;
        return (int) h;
    }
}
