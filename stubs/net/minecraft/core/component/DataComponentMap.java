// Skeleton of the stand-in for Minecraft's class DataComponentMap, to be filled from the mod's calls.
package net.minecraft.core.component;

public class DataComponentMap {
    public static class Builder {
    }
}
