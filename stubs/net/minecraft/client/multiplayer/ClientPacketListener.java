// Skeleton of the stand-in for Minecraft's class ClientPacketListener, to be filled from the mod's calls.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
