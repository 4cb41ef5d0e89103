// Skeleton of the stand-in for Minecraft's class InventoryScreen, to be filled from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen {
}
