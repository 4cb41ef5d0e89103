// Skeleton of the stand-in for Minecraft's class ServerAdvancementManager, to be filled from the mod's calls.
package net.minecraft.server;

public class ServerAdvancementManager {
}
