// Skeleton of the stand-in for Minecraft's class JigsawStructure, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.structure.structures;

public class JigsawStructure {
}
