// Skeleton of the stand-in for Minecraft's class Stats, to be filled from the mod's calls.
package net.minecraft.stats;

public class Stats {
}
