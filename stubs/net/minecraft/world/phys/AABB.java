// Skeleton of the stand-in for Minecraft's class AABB, to be filled from the mod's calls.
package net.minecraft.world.phys;

public class AABB {
}
