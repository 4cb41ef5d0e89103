// Skeleton of the stand-in for Minecraft's class GuiEventListener, to be filled from the mod's calls.
package net.minecraft.client.gui.components.events;

public class GuiEventListener {
}
