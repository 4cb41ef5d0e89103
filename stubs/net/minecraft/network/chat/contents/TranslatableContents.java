// Skeleton of the stand-in for Minecraft's class TranslatableContents, to be filled from the mod's calls.
package net.minecraft.network.chat.contents;

public class TranslatableContents {
}
