// Skeleton of the stand-in for Minecraft's class ServerPlayer, to be filled from the mod's calls.
package net.minecraft.server.level;

public class ServerPlayer {
    public static class RespawnConfig {
    }
}
