// Stand-in for Minecraft's class DerivedLevelData: a secondary level's data that reads through to the overworld's;
// setting its time or weather sets the overworld's, as setting them anywhere does in the game.
package net.minecraft.world.level.storage;

public class DerivedLevelData implements ServerLevelData {
    private final WorldData worldData;
    private final ServerLevelData wrapped;

    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) {
        this.worldData = worldData;
        this.wrapped = wrapped;
    }

    @Override
    public String getLevelName() {
        return worldData.getLevelName();
    }

    @Override
    public LevelData.RespawnData getRespawnData() {
        return wrapped.getRespawnData();
    }

    @Override
    public long getGameTime() {
        return wrapped.getGameTime();
    }

    @Override
    public long getDayTime() {
        return wrapped.getDayTime();
    }

    @Override
    public boolean isRaining() {
        return wrapped.isRaining();
    }

    @Override
    public boolean isThundering() {
        return wrapped.isThundering();
    }

    @Override
    public void setGameTime(long time) {
        wrapped.setGameTime(time);
    }

    @Override
    public void setDayTime(long time) {
        wrapped.setDayTime(time);
    }

    @Override
    public void setRaining(boolean raining) {
        wrapped.setRaining(raining);
    }

    @Override
    public void setThundering(boolean thundering) {
        wrapped.setThundering(thundering);
    }
}
