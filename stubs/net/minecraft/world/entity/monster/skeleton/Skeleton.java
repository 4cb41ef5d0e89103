// Skeleton of the stand-in for Minecraft's class Skeleton, to be filled from the mod's calls.
package net.minecraft.world.entity.monster.skeleton;

public class Skeleton {
}
