// Skeleton of the stand-in for Minecraft's class WeightedList, to be filled from the mod's calls.
package net.minecraft.util.random;

public class WeightedList<T> {
    public static class Builder<T> {
    }
}
