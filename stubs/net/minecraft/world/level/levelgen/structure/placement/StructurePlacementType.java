// Skeleton of the stand-in for Minecraft's class StructurePlacementType, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.structure.placement;

public class StructurePlacementType<T> {
}
