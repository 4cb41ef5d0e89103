// Stand-in for Minecraft's class DerivedLevelData: a secondary level's data that reads through to the overworld's;
// its setters are the interface's empty ones, so only the overworld's own level moves the clock and weather.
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
}
