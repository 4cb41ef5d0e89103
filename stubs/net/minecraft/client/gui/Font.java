// Skeleton of the stand-in for Minecraft's class Font, to be filled from the mod's calls.
package net.minecraft.client.gui;

public class Font {
    public static class DisplayMode {
    }
}
