// Skeleton of the stand-in for Minecraft's class DeltaTracker, to be filled from the mod's calls.
package net.minecraft.client;

public class DeltaTracker {
}
