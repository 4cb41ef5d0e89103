// Skeleton of the stand-in for Minecraft's class StructurePlacement, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.structure.placement;

public class StructurePlacement {
}
