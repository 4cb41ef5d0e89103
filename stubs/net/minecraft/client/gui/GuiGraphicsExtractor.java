// Skeleton of the stand-in for Minecraft's class GuiGraphicsExtractor, to be filled from the mod's calls.
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
    public static class HoveredTextEffects {
    }
}
