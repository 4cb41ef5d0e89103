// Stand-in for Minecraft's class WorldClock: a named clock a dimension's time runs on.
package net.minecraft.world.clock;

public final class WorldClock {
    private final String name;

    public WorldClock(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "WorldClock{" + name + "}";
    }
}
