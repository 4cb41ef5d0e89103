// Skeleton of the stand-in for Minecraft's class ByIdMap, to be filled from the mod's calls.
package net.minecraft.util;

public class ByIdMap {
    public static class OutOfBoundsStrategy {
    }
}
