// Stand-in for Minecraft's class LevelChunk: a loaded chunk, a window onto its level's stored blocks.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import org.jetbrains.annotations.Nullable;

public class LevelChunk extends ChunkAccess implements IAttachmentHolder {
    private final Level level;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public Map<AttachmentType<?>, Object> getAttachmentMap() {
        return attachments;
    }

    private boolean inside(BlockPos pos) {
        return pos.getX() >> 4 == chunkPos.x() && pos.getZ() >> 4 == chunkPos.z();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    @Override
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        BlockState old = level.getBlockState(pos);
        return level.setBlock(pos, state, flags) ? old : null;
    }

    @Override
    public LevelChunkSection getSection(int index) {
        int sectionY = getSectionYFromSectionIndex(index);
        return new LevelChunkSection(level, chunkPos.getMinBlockX(), sectionY << 4, chunkPos.getMinBlockZ());
    }

    @Override
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return level.blockEntitiesIn(chunkPos.x(), chunkPos.z());
    }

    public boolean isEmpty() {
        return false;
    }
}
