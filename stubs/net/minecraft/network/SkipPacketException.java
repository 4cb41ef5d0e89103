// Skeleton of the stand-in for Minecraft's class SkipPacketException, to be filled from the mod's calls.
package net.minecraft.network;

public class SkipPacketException {
}
