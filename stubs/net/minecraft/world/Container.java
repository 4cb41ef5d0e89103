// Skeleton of the stand-in for Minecraft's class Container, to be filled from the mod's calls.
package net.minecraft.world;

public interface Container {
}
