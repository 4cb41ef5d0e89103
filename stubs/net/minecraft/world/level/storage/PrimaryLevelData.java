// Stand-in for Minecraft's class PrimaryLevelData: the overworld's level data, which is also the world data.
package net.minecraft.world.level.storage;

public class PrimaryLevelData implements ServerLevelData, WorldData {
    private final String levelName;
    private LevelData.RespawnData respawn = LevelData.RespawnData.DEFAULT;
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;

    public PrimaryLevelData(String levelName) {
        this.levelName = levelName;
    }

    @Override
    public ServerLevelData overworldData() {
        return this;
    }

    @Override
    public String getLevelName() {
        return levelName;
    }

    @Override
    public LevelData.RespawnData getRespawnData() {
        return respawn;
    }

    @Override
    public void setRespawnData(LevelData.RespawnData data) {
        this.respawn = data;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public void setGameTime(long time) {
        this.gameTime = time;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    @Override
    public void setDayTime(long time) {
        this.dayTime = time;
    }

    @Override
    public boolean isRaining() {
        return raining;
    }

    @Override
    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    @Override
    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }
}
