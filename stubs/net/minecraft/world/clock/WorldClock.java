// Skeleton of the stand-in for Minecraft's class WorldClock, to be filled from the mod's calls.
package net.minecraft.world.clock;

public class WorldClock {
}
