// Skeleton of the stand-in for Minecraft's class ServerClockManager, to be filled from the mod's calls.
package net.minecraft.world.clock;

public class ServerClockManager {
}
