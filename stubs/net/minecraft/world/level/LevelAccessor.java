// Stand-in for Minecraft's interface LevelAccessor: read and write access to a level (blocks, entities, effects).
package net.minecraft.world.level;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public interface LevelAccessor extends LevelReader, LevelSimulatedReader, EntityGetter, ScheduledTickAccess {
    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);

    default boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    boolean removeBlock(BlockPos pos, boolean movedByPiston);

    boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft);

    default boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    default boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        return destroyBlock(pos, dropBlock, entity, 512);
    }

    default boolean addFreshEntity(Entity entity) {
        return false;
    }

    RandomSource getRandom();

    @Nullable
    default MinecraftServer getServer() {
        return null;
    }

    default long getGameTime() {
        return 0L;
    }

    default long getDayTime() {
        return 0L;
    }

    /**
     * A fixed NORMAL here, unlike the game, which reads the difficulty from the level's data.
     */
    default Difficulty getDifficulty() {
        return Difficulty.NORMAL;
    }

    @Nullable
    default DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return null;
    }

    @Override
    default boolean isStateAtPosition(BlockPos pos, Predicate<BlockState> predicate) {
        return predicate.test(getBlockState(pos));
    }

    @Override
    default boolean isFluidAtPosition(BlockPos pos, Predicate<FluidState> predicate) {
        return predicate.test(getFluidState(pos));
    }

    @Override
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        return LevelReader.super.getBlockEntity(pos, type);
    }

    @Override
    default BlockPos getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types type, BlockPos pos) {
        return LevelReader.super.getHeightmapPos(type, pos);
    }

    default void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    default void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category) {
        playSound(source, pos, sound, category, 1.0F, 1.0F);
    }

    default void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    default void levelEvent(@Nullable Entity source, int type, BlockPos pos, int data) {
    }

    default void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }

    default void gameEvent(@Nullable Entity source, Holder<GameEvent> event, BlockPos pos) {
        gameEvent(event, pos, GameEvent.Context.of(source));
    }

    default void gameEvent(@Nullable Entity source, Holder<GameEvent> event, Vec3 pos) {
        gameEvent(event, pos, GameEvent.Context.of(source));
    }

    // Heard nowhere but in a level (which posts it).
    default void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
    }

    default void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {
        gameEvent(event, Vec3.atCenterOf(pos), context);
    }

    default void blockUpdated(BlockPos pos, Block block) {
    }

    /**
     * This does nothing, and Level does not override it. In the game, the level sends a
     * neighbour-changed update to the blocks next to the position.
     */
    default void updateNeighborsAt(BlockPos pos, Block block) {
    }

    default void updateNeighborsAt(BlockPos pos, Block block, @Nullable net.minecraft.world.level.redstone.Orientation orientation) {
    }
}
