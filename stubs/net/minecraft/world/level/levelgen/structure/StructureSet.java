// Skeleton of the stand-in for Minecraft's class StructureSet, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

public class StructureSet {
}
