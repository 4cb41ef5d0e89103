// Skeleton of the stand-in for Minecraft's class DataComponentType, to be filled from the mod's calls.
package net.minecraft.core.component;

public class DataComponentType<T> {
}
