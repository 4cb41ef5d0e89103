// Skeleton of the stand-in for Minecraft's class ChatType, to be filled from the mod's calls.
package net.minecraft.network.chat;

public class ChatType {
    public static class Bound {
    }
}
