// Skeleton of the stand-in for Minecraft's class TickTask, to be filled from the mod's calls.
package net.minecraft.server;

public class TickTask {
}
