// Stand-in for Minecraft's class ChunkGenerator: a level's terrain generator with its biome source (a flat floor at most).
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public abstract class ChunkGenerator {
    /** The first air above the stand-in's flat floor: grass just below it, three of dirt under that, stone beneath. */
    public static final int FLOOR_Y = 64;

    public static final Codec<ChunkGenerator> CODEC =
            BuiltInRegistries.CHUNK_GENERATOR.byNameCodec().dispatch("type", ChunkGenerator::codec, Function.identity());

    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> structureSets, RandomState randomState, long seed) {
        return ChunkGeneratorStructureState.createForFlat(randomState, seed, biomeSource, Stream.empty());
    }

    /** Whether this generator lays the flat floor (the overworld, nether and End kinds); the others generate nothing. */
    public boolean hasFlatFloor() {
        return false;
    }

    /** The floor's block at the height in a level starting at minY, or null above the floor or without one. */
    @org.jetbrains.annotations.Nullable
    public BlockState floorState(int y, int minY) {
        if (y >= FLOOR_Y || y < minY || !hasFlatFloor()) return null;
        if (y == FLOOR_Y - 1) return Blocks.GRASS_BLOCK.defaultBlockState();
        return (y >= FLOOR_Y - 4 ? Blocks.DIRT : Blocks.STONE).defaultBlockState();
    }

    // Every heightmap of the flat floor is its top: it holds no fluid and no leaves.
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return hasFlatFloor() && level.getMinY() < FLOOR_Y ? FLOOR_Y : level.getMinY();
    }

    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        int minY = level.getMinY();
        BlockState[] column = new BlockState[Math.max(0, getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, random) - minY)];
        for (int i = 0; i < column.length; i++) column[i] = floorState(minY + i, minY);
        return new NoiseColumn(minY, column);
    }

    /** The stand-in places no structures, so none is ever found. */
    @org.jetbrains.annotations.Nullable
    public com.mojang.datafixers.util.Pair<net.minecraft.core.BlockPos, net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure>> findNearestMapStructure(
            net.minecraft.server.level.ServerLevel level, net.minecraft.core.HolderSet<net.minecraft.world.level.levelgen.structure.Structure> structures,
            net.minecraft.core.BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        return null;
    }

    /** The biome's own monster list (structure spawn overrides are not consulted here). */
    public net.minecraft.util.random.WeightedList<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData> getMobsAt(
            net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome, net.minecraft.world.level.StructureManager structures,
            net.minecraft.world.entity.MobCategory category, net.minecraft.core.BlockPos pos) {
        return biome == null ? net.minecraft.util.random.WeightedList.of() : biome.value().getMobSettings().getMobs(category);
    }

    public int getSeaLevel() {
        return 63;
    }

    public int getMinY() {
        return -64;
    }

    public int getGenDepth() {
        return 384;
    }
}
