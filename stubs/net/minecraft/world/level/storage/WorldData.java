// Stand-in for Minecraft's class WorldData: the world's saved data, holding the overworld's level data.
package net.minecraft.world.level.storage;

public interface WorldData {
    ServerLevelData overworldData();

    default String getLevelName() {
        return overworldData().getLevelName();
    }
}
