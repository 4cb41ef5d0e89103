// Skeleton of the stand-in for Minecraft's class CustomPacketPayload, to be filled from the mod's calls.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
    public static class Type<T> {
    }
}
