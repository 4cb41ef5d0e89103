// Skeleton of the stand-in for Minecraft's class AbstractButton, to be filled from the mod's calls.
package net.minecraft.client.gui.components;

public class AbstractButton {
}
