// Skeleton of the stand-in for Minecraft's class VarInt, to be filled from the mod's calls.
package net.minecraft.network;

public class VarInt {
}
