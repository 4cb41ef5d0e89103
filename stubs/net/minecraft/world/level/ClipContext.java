// Skeleton of the stand-in for Minecraft's class ClipContext, to be filled from the mod's calls.
package net.minecraft.world.level;

public class ClipContext {
    public static class Block {
    }
    public static class Fluid {
    }
}
