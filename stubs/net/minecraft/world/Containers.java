// Skeleton of the stand-in for Minecraft's class Containers, to be filled from the mod's calls.
package net.minecraft.world;

public class Containers {
}
