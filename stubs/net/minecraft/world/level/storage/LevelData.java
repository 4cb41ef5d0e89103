// Stand-in for Minecraft's class LevelData: a level's basic saved data (spawn, time, weather).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Every getter has a fixed default and setRaining ignores its argument; in Minecraft these are
 * abstract, supplied by each implementation.
 */
public interface LevelData {
    default RespawnData getRespawnData() {
        return RespawnData.DEFAULT;
    }

    default long getGameTime() {
        return 0L;
    }

    default long getDayTime() {
        return 0L;
    }

    default boolean isThundering() {
        return false;
    }

    default boolean isRaining() {
        return false;
    }

    default void setRaining(boolean raining) {
    }

    default boolean isHardcore() {
        return false;
    }

    record RespawnData(GlobalPos globalPos, float yaw, float pitch) {
        public static final RespawnData DEFAULT = new RespawnData(GlobalPos.of(Level.OVERWORLD, BlockPos.ZERO), 0.0F, 0.0F);

        public static RespawnData of(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
            return new RespawnData(GlobalPos.of(dimension, pos.immutable()), yaw, pitch);
        }

        public ResourceKey<Level> dimension() {
            return globalPos.dimension();
        }

        public BlockPos pos() {
            return globalPos.pos();
        }
    }
}
