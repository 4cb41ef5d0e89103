// Stand-in for Minecraft's class PlayerTabOverlay: the player list shown while the list key is held.
package net.minecraft.client.gui.components;

public class PlayerTabOverlay {
}
