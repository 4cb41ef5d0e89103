// Skeleton of the stand-in for Minecraft's class ProfilerFiller, to be filled from the mod's calls.
package net.minecraft.util.profiling;

public class ProfilerFiller {
}
