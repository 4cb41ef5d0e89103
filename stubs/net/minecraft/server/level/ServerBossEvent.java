// Skeleton of the stand-in for Minecraft's class ServerBossEvent, to be filled from the mod's calls.
package net.minecraft.server.level;

public class ServerBossEvent {
}
