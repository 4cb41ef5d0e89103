// Skeleton of the stand-in for Minecraft's class WitherSkeleton, to be filled from the mod's calls.
package net.minecraft.world.entity.monster.skeleton;

public class WitherSkeleton {
}
