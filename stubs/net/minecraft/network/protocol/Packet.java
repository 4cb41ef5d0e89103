// Skeleton of the stand-in for Minecraft's class Packet, to be filled from the mod's calls.
package net.minecraft.network.protocol;

public class Packet<T> {
}
