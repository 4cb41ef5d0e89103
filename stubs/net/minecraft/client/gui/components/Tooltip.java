// Skeleton of the stand-in for Minecraft's class Tooltip, to be filled from the mod's calls.
package net.minecraft.client.gui.components;

public class Tooltip {
}
