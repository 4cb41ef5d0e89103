// Skeleton of the stand-in for Minecraft's class Registry, to be filled from the mod's calls.
package net.minecraft.core;

public class Registry<T> {
}
