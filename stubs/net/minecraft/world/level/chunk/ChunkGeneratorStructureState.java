// Stand-in for Minecraft's class ChunkGeneratorStructureState: the structure placements a generator evaluates.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import org.jetbrains.annotations.Nullable;

public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final BiomeSource biomeSource;
    private final long levelSeed;
    private final List<Holder<StructureSet>> possibleStructureSets;

    private ChunkGeneratorStructureState(RandomState randomState, BiomeSource biomeSource, long levelSeed,
                                         List<Holder<StructureSet>> possibleStructureSets) {
        this.randomState = randomState;
        this.biomeSource = biomeSource;
        this.levelSeed = levelSeed;
        this.possibleStructureSets = possibleStructureSets;
    }

    public static ChunkGeneratorStructureState createForFlat(RandomState randomState, long seed, BiomeSource biomeSource,
                                                             Stream<Holder<StructureSet>> structureSets) {
        return new ChunkGeneratorStructureState(randomState, biomeSource, seed, structureSets.collect(Collectors.toList()));
    }

    public static ChunkGeneratorStructureState createForNormal(RandomState randomState, long seed, BiomeSource biomeSource,
                                                               net.minecraft.core.HolderLookup<StructureSet> structureSets) {
        return new ChunkGeneratorStructureState(randomState, biomeSource, seed, new ArrayList<>());
    }

    /** The placements of every possible set that holds the structure. */
    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) {
        List<StructurePlacement> out = new ArrayList<>();
        for (Holder<StructureSet> set : possibleStructureSets) {
            for (StructureSet.StructureSelectionEntry entry : set.value().structures()) {
                if (entry.structure().value() == structure.value()) {
                    out.add(set.value().placement());
                    break;
                }
            }
        }
        return out;
    }

    @Nullable
    public List<ChunkPos> getRingPositionsFor(ConcentricRingsStructurePlacement placement) {
        return Collections.emptyList();
    }

    public List<Holder<StructureSet>> possibleStructureSets() {
        return possibleStructureSets;
    }

    public RandomState randomState() {
        return randomState;
    }

    public long getLevelSeed() {
        return levelSeed;
    }

    public void ensureStructuresGenerated() {
    }
}
