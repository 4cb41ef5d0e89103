// Skeleton of the stand-in for Minecraft's class ObjectContents, to be filled from the mod's calls.
package net.minecraft.network.chat.contents;

public class ObjectContents {
}
