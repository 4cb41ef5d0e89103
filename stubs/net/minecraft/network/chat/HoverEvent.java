// Skeleton of the stand-in for Minecraft's class HoverEvent, to be filled from the mod's calls.
package net.minecraft.network.chat;

public class HoverEvent {
    public static class ShowText {
    }
}
