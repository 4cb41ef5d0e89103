// Stand-in for Minecraft's class WorldGenRegion: the level view a chunk's features generate into.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/**
 * Every call goes straight to the wrapped ServerLevel, and the read check has an empty body,
 * unlike Minecraft's WorldGenRegion, which reads and writes only the chunks of its own region and
 * logs and refuses a setBlock outside its write radius.
 */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) {
        this.level = level;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public long getSeed() {
        return level.getSeed();
    }

    @Override
    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    @Override
    public RandomSource getRandom() {
        return level.getRandom();
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    @Override
    public int getMinY() {
        return level.getMinY();
    }

    @Override
    public int getSeaLevel() {
        return level.getSeaLevel();
    }

    // Reads outside the area being generated would be reported here.
    private void warnIfReadOutsideWriteZone(int chunkX, int chunkZ) {
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        warnIfReadOutsideWriteZone(pos.getX() >> 4, pos.getZ() >> 4);
        return level.getBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    @Override
    @Nullable
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        return level.getChunk(x, z, status, create);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return level.setBlock(pos, state, flags, recursionLeft);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return level.removeBlock(pos, movedByPiston);
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        return level.destroyBlock(pos, dropBlock, entity, recursionLeft);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        return level.addFreshEntity(entity);
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        return level.getEntities(except, box, predicate);
    }

    @Override
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        return level.getEntities(test, box, predicate);
    }

    @Override
    public List<? extends net.minecraft.world.entity.player.Player> players() {
        return level.players();
    }

    @Override
    @Nullable
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        return level.getBiome(pos);
    }

    @Override
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        return level.getHeight(type, x, z);
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public net.minecraft.core.RegistryAccess registryAccess() {
        return level.registryAccess();
    }
}
