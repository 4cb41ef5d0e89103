// Stand-in for Minecraft's interface CustomSpawner: an extra spawner a server level runs each tick.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface CustomSpawner {
    void tick(ServerLevel level, boolean spawnEnemies);
}
