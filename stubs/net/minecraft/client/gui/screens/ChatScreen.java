// Skeleton of the stand-in for Minecraft's class ChatScreen, to be filled from the mod's calls.
package net.minecraft.client.gui.screens;

public class ChatScreen {
}
