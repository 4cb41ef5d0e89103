// Skeleton of the stand-in for Minecraft's class HolderGetter, to be filled from the mod's calls.
package net.minecraft.core;

public class HolderGetter<T> {
}
