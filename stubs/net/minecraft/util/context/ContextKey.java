// Skeleton of the stand-in for Minecraft's class ContextKey, to be filled from the mod's calls.
package net.minecraft.util.context;

public class ContextKey<T> {
}
