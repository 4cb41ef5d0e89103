// Skeleton of the stand-in for Minecraft's class ContainerUser, to be filled from the mod's calls.
package net.minecraft.world.entity;

public interface ContainerUser {
}
