// Skeleton of the stand-in for Minecraft's class MappedRegistry, to be filled from the mod's calls.
package net.minecraft.core;

public class MappedRegistry<T> {
}
