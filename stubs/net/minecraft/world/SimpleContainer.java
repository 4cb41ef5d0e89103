// Skeleton of the stand-in for Minecraft's class SimpleContainer, to be filled from the mod's calls.
package net.minecraft.world;

public class SimpleContainer {
}
