// Stand-in for Minecraft's class ServerChunkCache: a level's chunk source (generator, tickets, loaded chunks).
package net.minecraft.server.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final Map<ChunkPos, Integer> tickets = new ConcurrentHashMap<>();
    @Nullable
    private ChunkGenerator fallbackGenerator;
    @Nullable
    private RandomState randomState;
    @Nullable
    private ChunkGenerator randomStateFor;
    @Nullable
    private ChunkGeneratorStructureState structureState;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    public ServerLevel getLevel() {
        return level;
    }

    // The level's stem generator; for a level made without a stem, the generator of the LEVEL_STEM entry of the
    // same id (so a re-bound stem takes effect), else a default noise generator over inline settings (a scratch
    // level nothing registered is none of the overworld kind, so it lays no floor).
    public ChunkGenerator getGenerator() {
        LevelStem stem = level.getStem();
        if (stem == null) {
            stem = level.getServer().registryAccess().lookupOrThrow(Registries.LEVEL_STEM)
                    .getValue(ResourceKey.create(Registries.LEVEL_STEM, level.dimension().identifier()));
        }
        if (stem != null && stem.generator() != null) return stem.generator();
        if (fallbackGenerator == null) {
            NoiseBasedChunkGenerator plains = (NoiseBasedChunkGenerator) defaultGenerator(level.getServer().registryAccess(), "plains", "overworld");
            fallbackGenerator = new NoiseBasedChunkGenerator(plains.getBiomeSource(), Holder.direct(plains.generatorSettings().value()));
        }
        return fallbackGenerator;
    }

    // A noise generator over one biome with the named (neutral) noise settings; its types are registered so it
    // round-trips through ChunkGenerator.CODEC. The biome "multi_noise" names the overworld preset's regions instead.
    public static ChunkGenerator defaultGenerator(RegistryAccess access, String biome, String noiseSettings) {
        BuiltInRegistries.registerVanillaCodecs();
        Holder<NoiseGeneratorSettings> settings = access.lookupOrThrow(Registries.NOISE_SETTINGS)
                .getOrThrow(ResourceKey.create(Registries.NOISE_SETTINGS, Identifier.withDefaultNamespace(noiseSettings)));
        if (biome.equals("multi_noise")) {
            return new NoiseBasedChunkGenerator(new net.minecraft.world.level.biome.MultiNoiseBiomeSource(
                    net.minecraft.world.level.biome.MultiNoiseBiomeSource.OVERWORLD, access.lookupOrThrow(Registries.BIOME)), settings);
        }
        Holder<Biome> biomeHolder = access.lookupOrThrow(Registries.BIOME)
                .getOrThrow(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(biome)));
        return new NoiseBasedChunkGenerator(new FixedBiomeSource(biomeHolder), settings);
    }

    // Noise state for noise generators (rebuilt when the generator changes); null for other generators.
    @Nullable
    public RandomState randomState() {
        ChunkGenerator gen = getGenerator();
        if (gen != randomStateFor) {
            randomStateFor = gen;
            randomState = gen instanceof NoiseBasedChunkGenerator noise
                    ? RandomState.create(noise.generatorSettings().value(), null, level.getSeed()) : null;
        }
        return randomState;
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        if (structureState == null) {
            ChunkGenerator gen = getGenerator();
            structureState = ChunkGeneratorStructureState.createForFlat(randomState(), level.getSeed(), gen.getBiomeSource(),
                    java.util.stream.Stream.empty());
        }
        return structureState;
    }

    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunk(x, z);
    }

    public boolean hasChunk(int x, int z) {
        return true;
    }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.merge(pos, 1, Integer::sum);
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.computeIfPresent(pos, (k, n) -> n > 1 ? n - 1 : null);
    }

    public void addRegionTicket(TicketType type, ChunkPos pos, int radius) {
        addTicketWithRadius(type, pos, radius);
    }

    public void removeRegionTicket(TicketType type, ChunkPos pos, int radius) {
        removeTicketWithRadius(type, pos, radius);
    }

    public int getTicketCount(ChunkPos pos) {
        return tickets.getOrDefault(pos, 0);
    }

    public void deactivateTicketsOnClosing() {
        tickets.clear();
    }

    public void save(boolean flush) {
    }

    public int getLoadedChunksCount() {
        return tickets.size();
    }
}
