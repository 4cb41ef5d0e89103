// Skeleton of the stand-in for Minecraft's class FontDescription, to be filled from the mod's calls.
package net.minecraft.network.chat;

public class FontDescription {
}
