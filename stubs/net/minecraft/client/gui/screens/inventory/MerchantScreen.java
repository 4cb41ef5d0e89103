// Skeleton of the stand-in for Minecraft's class MerchantScreen, to be filled from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

public class MerchantScreen {
}
