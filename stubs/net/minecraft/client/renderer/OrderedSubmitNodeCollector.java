// Skeleton of the stand-in for Minecraft's class OrderedSubmitNodeCollector, to be filled from the mod's calls.
package net.minecraft.client.renderer;

public class OrderedSubmitNodeCollector {
}
