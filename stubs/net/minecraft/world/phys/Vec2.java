// Skeleton of the stand-in for Minecraft's class Vec2, to be filled from the mod's calls.
package net.minecraft.world.phys;

public class Vec2 {
}
