// Skeleton of the stand-in for Minecraft's class NarrationElementOutput, to be filled from the mod's calls.
package net.minecraft.client.gui.narration;

public class NarrationElementOutput {
}
