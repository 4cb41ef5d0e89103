// Skeleton of the stand-in for Minecraft's class CommonComponents, to be filled from the mod's calls.
package net.minecraft.network.chat;

public class CommonComponents {
}
