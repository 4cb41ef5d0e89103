// Skeleton of the stand-in for Minecraft's class NonNullList, to be filled from the mod's calls.
package net.minecraft.core;

public class NonNullList<T> {
}
