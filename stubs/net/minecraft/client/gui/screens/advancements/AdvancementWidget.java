// Skeleton of the stand-in for Minecraft's class AdvancementWidget, to be filled from the mod's calls.
package net.minecraft.client.gui.screens.advancements;

public class AdvancementWidget {
}
