// Skeleton of the stand-in for Minecraft's class Weighted, to be filled from the mod's calls.
package net.minecraft.util.random;

public class Weighted<T> {
}
