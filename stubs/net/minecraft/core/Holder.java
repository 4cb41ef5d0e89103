// Skeleton of the stand-in for Minecraft's class Holder, to be filled from the mod's calls.
package net.minecraft.core;

public class Holder<T> {
    public static class Reference<T> {
    }
}
