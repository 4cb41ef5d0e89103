// Skeleton of the stand-in for Minecraft's class BlockPos, to be filled from the mod's calls.
package net.minecraft.core;

public class BlockPos {
    public static class MutableBlockPos {
    }
}
