// Stand-in for Minecraft's interface LevelReader: read access to a level's blocks, chunks, biomes and settings.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public interface LevelReader extends BlockGetter {
    @Nullable
    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create);

    default ChunkAccess getChunk(int x, int z) {
        return getChunk(x, z, ChunkStatus.FULL, true);
    }

    default ChunkAccess getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default boolean hasChunk(int x, int z) {
        return true;
    }

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default boolean hasChunkAt(int x, int z) {
        return hasChunk(x >> 4, z >> 4);
    }

    default boolean hasChunksAt(BlockPos from, BlockPos to) {
        return true;
    }

    default boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos);
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default boolean isWaterAt(BlockPos pos) {
        return getFluidState(pos).is(Fluids.WATER) || getFluidState(pos).is(Fluids.FLOWING_WATER);
    }

    default boolean containsAnyLiquid(AABB box) {
        return getBlockStates(box).anyMatch(s -> !s.getFluidState().isEmpty());
    }

    default Stream<BlockState> getBlockStates(AABB box) {
        List<BlockState> out = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            out.add(getBlockState(p));
        }
        return out.stream();
    }

    default int getSeaLevel() {
        return 63;
    }

    default boolean isClientSide() {
        return false;
    }

    @Nullable
    default Holder<Biome> getBiome(BlockPos pos) {
        return null;
    }

    @Nullable
    default RegistryAccess registryAccess() {
        return null;
    }

    @Nullable
    default DimensionType dimensionType() {
        return null;
    }

    default int getHeight(Heightmap.Types type, int x, int z) {
        return getMinY();
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean canSeeSky(BlockPos pos) {
        return true;
    }

    default int getMaxLocalRawBrightness(BlockPos pos) {
        return 15;
    }

    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return 15;
    }

    default float getPathfindingCostFromLightLevels(BlockPos pos) {
        return 0.0F;
    }

    // The collision shapes of the blocks about the box (a block under it too, for shapes taller than a block).
    default Iterable<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY - 1.0, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState state = getBlockState(pos);
            if (!state.isAir()) shapes.add(state.getCollisionShape(this, pos).move(pos));
        }
        return shapes;
    }

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    // Free when no block's collision shape meets the box; one it only touches leaves it free.
    default boolean noCollision(@Nullable Entity entity, AABB box) {
        AABB inside = box.deflate(1.0E-7);
        for (VoxelShape shape : getBlockCollisions(entity, box)) {
            for (AABB b : shape.toAabbs()) if (b.intersects(inside)) return false;
        }
        return true;
    }

    default boolean isUnobstructed(@Nullable Entity entity, net.minecraft.world.phys.shapes.VoxelShape shape) {
        return true;
    }
}
