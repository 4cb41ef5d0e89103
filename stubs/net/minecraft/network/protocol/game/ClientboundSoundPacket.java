// Skeleton of the stand-in for Minecraft's class ClientboundSoundPacket, to be filled from the mod's calls.
package net.minecraft.network.protocol.game;

public class ClientboundSoundPacket {
}
