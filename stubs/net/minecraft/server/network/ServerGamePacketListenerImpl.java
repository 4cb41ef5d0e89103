// Skeleton of the stand-in for Minecraft's class ServerGamePacketListenerImpl, to be filled from the mod's calls.
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {
}
