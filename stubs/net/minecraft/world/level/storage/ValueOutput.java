// Skeleton of the stand-in for Minecraft's class ValueOutput, to be filled from the mod's calls.
package net.minecraft.world.level.storage;

public class ValueOutput {
    public static class TypedOutputList<T> {
    }
}
