// Skeleton of the stand-in for Minecraft's class StructureSpawnOverride, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

public class StructureSpawnOverride {
}
