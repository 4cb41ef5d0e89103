// Skeleton of the stand-in for Minecraft's class HolderSet, to be filled from the mod's calls.
package net.minecraft.core;

public class HolderSet<T> {
    public static class Named<T> {
    }
}
