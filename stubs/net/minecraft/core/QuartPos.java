// Skeleton of the stand-in for Minecraft's class QuartPos, to be filled from the mod's calls.
package net.minecraft.core;

public class QuartPos {
}
