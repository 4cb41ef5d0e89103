// Skeleton of the stand-in for Minecraft's class ConcentricRingsStructurePlacement, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.structure.placement;

public class ConcentricRingsStructurePlacement {
}
