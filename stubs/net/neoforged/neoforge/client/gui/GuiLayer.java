// Skeleton of the stand-in for NeoForge's class GuiLayer, to be filled from the mod's calls.
package net.neoforged.neoforge.client.gui;

public interface GuiLayer {
}
