// Stand-in for Minecraft's class StatsCounter: a player's statistic values.
package net.minecraft.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.player.Player;

public class StatsCounter {
    protected final Map<Stat<?>, Integer> stats = new ConcurrentHashMap<>();

    public void increment(Player player, Stat<?> stat, int amount) {
        // A plain int sum can wrap past Integer.MAX_VALUE; Minecraft's counter caps the total
        // there.
        stats.merge(stat, amount, Integer::sum);
    }

    public void setValue(Player player, Stat<?> stat, int value) {
        stats.put(stat, value);
    }

    public int getValue(Stat<?> stat) {
        return stats.getOrDefault(stat, 0);
    }

    public <T> int getValue(StatType<T> type, T value) {
        return type.contains(value) ? getValue(type.get(value)) : 0;
    }
}
