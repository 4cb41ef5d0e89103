// Skeleton of the stand-in for Minecraft's class ContainerEntity, to be filled from the mod's calls.
package net.minecraft.world.entity.vehicle;

public class ContainerEntity {
}
