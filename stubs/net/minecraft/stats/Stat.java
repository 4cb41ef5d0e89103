// Stand-in for Minecraft's class Stat: one statistic (a type and a value, e.g. "picked_up" of an item).
package net.minecraft.stats;

public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    public Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return type + ":" + value;
    }
}
