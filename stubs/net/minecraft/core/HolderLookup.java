// Skeleton of the stand-in for Minecraft's class HolderLookup, to be filled from the mod's calls.
package net.minecraft.core;

public class HolderLookup<T> {
    public static class Provider {
    }
    public static class RegistryLookup<T> {
    }
}
