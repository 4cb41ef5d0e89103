// Stand-in for Minecraft's class ServerLevelData: the server side of a level's saved data.
package net.minecraft.world.level.storage;

public interface ServerLevelData extends LevelData {
    default String getLevelName() {
        return "world";
    }

    default void setGameTime(long time) {
    }

    default void setDayTime(long time) {
    }

    default void setThundering(boolean thundering) {
    }

    default void setRespawnData(LevelData.RespawnData data) {
    }
}
