// Skeleton of the stand-in for Minecraft's class MinecraftServer, to be filled from the mod's calls.
package net.minecraft.server;

public class MinecraftServer {
}
