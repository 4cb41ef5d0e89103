// Skeleton of the stand-in for Minecraft's class StringRepresentable, to be filled from the mod's calls.
package net.minecraft.util;

public interface StringRepresentable {
}
