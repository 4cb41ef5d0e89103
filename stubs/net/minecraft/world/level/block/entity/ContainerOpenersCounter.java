// Skeleton of the stand-in for Minecraft's class ContainerOpenersCounter, to be filled from the mod's calls.
package net.minecraft.world.level.block.entity;

public class ContainerOpenersCounter {
}
