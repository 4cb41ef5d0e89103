// Skeleton of the stand-in for Minecraft's class Style, to be filled from the mod's calls.
package net.minecraft.network.chat;

public class Style {
}
