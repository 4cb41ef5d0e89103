// Skeleton of the stand-in for Minecraft's class ChatFormatting, to be filled from the mod's calls.
package net.minecraft;

public class ChatFormatting {
}
