// Skeleton of the stand-in for Minecraft's class ServerLevel, to be filled from the mod's calls.
package net.minecraft.server.level;

public class ServerLevel {
}
