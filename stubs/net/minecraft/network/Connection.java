// Skeleton of the stand-in for Minecraft's class Connection, to be filled from the mod's calls.
package net.minecraft.network;

public class Connection {
}
