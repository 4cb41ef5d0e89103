// Skeleton of the stand-in for Minecraft's class VoxelShape, to be filled from the mod's calls.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
