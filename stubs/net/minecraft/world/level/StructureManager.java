// Stand-in for Minecraft's class StructureManager: the structure starts placed in a level (the stand-in places none).
package net.minecraft.world.level;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    /**
     * Every lookup in this stub finds nothing: INVALID_START, empty lists and maps, or false.
     * Minecraft searches the structures placed in the level.
     */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Holder<Structure>> predicate) {
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, net.minecraft.tags.TagKey<Structure> tag) {
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureAt(BlockPos pos, net.minecraft.tags.TagKey<Structure> tag) {
        return StructureStart.INVALID_START;
    }

    @org.jetbrains.annotations.Nullable
    public StructureStart getStartForStructure(SectionPos section, Structure structure,
                                               net.minecraft.world.level.chunk.ChunkAccess chunk) {
        return chunk.getStartForStructure(structure);
    }

    public List<StructureStart> startsForStructure(SectionPos section, Structure structure) {
        return Collections.emptyList();
    }

    public List<StructureStart> startsForStructure(ChunkPos pos, Predicate<Structure> predicate) {
        return Collections.emptyList();
    }

    public Map<Structure, it.unimi.dsi.fastutil.longs.LongSet> getAllStructuresAt(BlockPos pos) {
        return Collections.emptyMap();
    }

    public boolean hasAnyStructureAt(BlockPos pos) {
        return false;
    }
}
