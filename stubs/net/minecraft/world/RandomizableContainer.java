// Skeleton of the stand-in for Minecraft's class RandomizableContainer, to be filled from the mod's calls.
package net.minecraft.world;

public class RandomizableContainer {
}
