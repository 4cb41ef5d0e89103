// Skeleton of the stand-in for Minecraft's class ClickEvent, to be filled from the mod's calls.
package net.minecraft.network.chat;

public class ClickEvent {
    public static class RunCommand {
    }
}
