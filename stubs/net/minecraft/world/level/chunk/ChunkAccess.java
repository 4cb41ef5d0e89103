// Stand-in for Minecraft's class ChunkAccess: a 16-wide column of a level, with its structure starts.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.FluidState;
import org.jetbrains.annotations.Nullable;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    private final Map<Structure, StructureStart> structureStarts = new LinkedHashMap<>();
    private final Map<Structure, it.unimi.dsi.fastutil.longs.LongSet> structureReferences = new HashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = heightAccessor;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getMinY() {
        return levelHeightAccessor.getMinY();
    }

    @Override
    public int getHeight() {
        return levelHeightAccessor.getHeight();
    }

    public abstract LevelChunkSection getSection(int index);

    public LevelChunkSection[] getSections() {
        LevelChunkSection[] out = new LevelChunkSection[getSectionsCount()];
        for (int i = 0; i < out.length; i++) out[i] = getSection(i);
        return out;
    }

    @Nullable
    public abstract BlockState setBlockState(BlockPos pos, BlockState state, int flags);

    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        return setBlockState(pos, state, 3);
    }

    public abstract Map<BlockPos, BlockEntity> getBlockEntities();

    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (!getBlockState(new BlockPos((chunkPos.x() << 4) + (x & 15), y, (chunkPos.z() << 4) + (z & 15))).isAir()) {
                return y + 1;
            }
        }
        return getMinY();
    }

    @Nullable
    public StructureStart getStartForStructure(Structure structure) {
        return structureStarts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        structureStarts.put(structure, start);
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return Collections.unmodifiableMap(structureStarts);
    }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        structureStarts.clear();
        structureStarts.putAll(starts);
    }

    public Map<Structure, it.unimi.dsi.fastutil.longs.LongSet> getAllReferences() {
        return structureReferences;
    }

    public net.minecraft.world.level.chunk.status.ChunkStatus getPersistedStatus() {
        return net.minecraft.world.level.chunk.status.ChunkStatus.FULL;
    }

    public void markUnsaved() {
        unsaved = true;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }
}
