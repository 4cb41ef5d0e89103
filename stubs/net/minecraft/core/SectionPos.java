// Skeleton of the stand-in for Minecraft's class SectionPos, to be filled from the mod's calls.
package net.minecraft.core;

public class SectionPos {
}
