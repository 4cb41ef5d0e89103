// Skeleton of the stand-in for Minecraft's class ClickAction, to be filled from the mod's calls.
package net.minecraft.world.inventory;

public class ClickAction {
}
