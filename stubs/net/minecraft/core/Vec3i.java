// Skeleton of the stand-in for Minecraft's class Vec3i, to be filled from the mod's calls.
package net.minecraft.core;

public class Vec3i {
}
