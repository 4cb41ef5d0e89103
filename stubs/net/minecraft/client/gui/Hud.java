// Skeleton of the stand-in for Minecraft's class Hud, to be filled from the mod's calls.
package net.minecraft.client.gui;

public class Hud {
}
