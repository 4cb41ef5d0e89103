// Stand-in for Minecraft's class RandomSpreadStructurePlacement: one structure chance per spacing x spacing chunk region.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Optional;
import java.util.Random;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final RandomSpreadType spreadType;

    public RandomSpreadStructurePlacement(Vec3i locateOffset, FrequencyReductionMethod frequencyReductionMethod,
            float frequency, int salt, Optional<ExclusionZone> exclusionZone, int spacing, int separation,
            RandomSpreadType spreadType) {
        super(locateOffset, frequencyReductionMethod, frequency, salt, exclusionZone);
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
    }

    public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt) {
        this(Vec3i.ZERO, FrequencyReductionMethod.DEFAULT, 1.0F, salt, Optional.empty(), spacing, separation, spreadType);
    }

    public int spacing() {
        return spacing;
    }

    public int separation() {
        return separation;
    }

    public RandomSpreadType spreadType() {
        return spreadType;
    }

    // The candidate chunk of the region holding (chunkX, chunkZ): a seeded offset of up to
    // spacing - separation chunks from the region's corner (own simple scheme, not vanilla's).
    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        Random random = new Random(seed + regionX * 341873128712L + regionZ * 132897987541L + salt());
        int range = Math.max(1, spacing - separation);
        int offX;
        int offZ;
        if (spreadType == RandomSpreadType.TRIANGULAR) {
            offX = (random.nextInt(range) + random.nextInt(range)) / 2;
            offZ = (random.nextInt(range) + random.nextInt(range)) / 2;
        } else {
            offX = random.nextInt(range);
            offZ = random.nextInt(range);
        }
        return new ChunkPos(regionX * spacing + offX, regionZ * spacing + offZ);
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos candidate = getPotentialStructureChunk(state.getLevelSeed(), chunkX, chunkZ);
        return candidate.x() == chunkX && candidate.z() == chunkZ;
    }

    @Override
    public StructurePlacementType<?> type() {
        // Null here; Minecraft returns its random-spread placement type.
        return null;
    }
}
