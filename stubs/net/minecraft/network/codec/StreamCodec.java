// Skeleton of the stand-in for Minecraft's class StreamCodec, to be filled from the mod's calls.
package net.minecraft.network.codec;

public class StreamCodec<T, U> {
}
