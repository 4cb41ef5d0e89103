// Skeleton of the stand-in for Minecraft's class Shapes, to be filled from the mod's calls.
package net.minecraft.world.phys.shapes;

public class Shapes {
}
