// Skeleton of the stand-in for Minecraft's class SkeletonModel, to be filled from the mod's calls.
package net.minecraft.client.model.monster.skeleton;

public class SkeletonModel<T> {
}
