// Skeleton of the stand-in for Minecraft's class UUIDUtil, to be filled from the mod's calls.
package net.minecraft.core;

public class UUIDUtil {
}
