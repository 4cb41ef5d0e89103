// Skeleton of the stand-in for Minecraft's class ScheduledTickAccess, to be filled from the mod's calls.
package net.minecraft.world.level;

public class ScheduledTickAccess {
}
