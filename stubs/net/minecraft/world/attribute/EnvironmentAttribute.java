// Stand-in for Minecraft's class EnvironmentAttribute: a typed value the environment supplies at a position.
package net.minecraft.world.attribute;

public final class EnvironmentAttribute<T> {
    private final String name;
    private final T defaultValue;

    public EnvironmentAttribute(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T defaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return "EnvironmentAttribute{" + name + "}";
    }
}
