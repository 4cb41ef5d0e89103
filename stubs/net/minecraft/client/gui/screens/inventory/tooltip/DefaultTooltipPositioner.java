// Skeleton of the stand-in for Minecraft's class DefaultTooltipPositioner, to be filled from the mod's calls.
package net.minecraft.client.gui.screens.inventory.tooltip;

public class DefaultTooltipPositioner {
}
