// Skeleton of the stand-in for Minecraft's class SkeletonHorse, to be filled from the mod's calls.
package net.minecraft.world.entity.animal.equine;

public class SkeletonHorse {
}
