// Skeleton of the stand-in for Minecraft's class TextColor, to be filled from the mod's calls.
package net.minecraft.network.chat;

public class TextColor {
}
