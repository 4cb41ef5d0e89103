// Skeleton of the stand-in for Minecraft's class Vec3, to be filled from the mod's calls.
package net.minecraft.world.phys;

public class Vec3 {
}
