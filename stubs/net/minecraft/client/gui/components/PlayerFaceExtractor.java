// Skeleton of the stand-in for Minecraft's class PlayerFaceExtractor, to be filled from the mod's calls.
package net.minecraft.client.gui.components;

public class PlayerFaceExtractor {
}
