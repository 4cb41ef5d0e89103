// Skeleton of the stand-in for Minecraft's class HitResult, to be filled from the mod's calls.
package net.minecraft.world.phys;

public class HitResult {
    public static class Type<T> {
    }
}
