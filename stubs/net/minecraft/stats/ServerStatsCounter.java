// Stand-in for Minecraft's class ServerStatsCounter: a server player's statistics (kept in memory).
package net.minecraft.stats;

public class ServerStatsCounter extends StatsCounter {
    public ServerStatsCounter() {
    }

    public void save() {
    }

    public void markAllDirty() {
    }
}
