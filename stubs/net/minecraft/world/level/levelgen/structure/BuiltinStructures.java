// Skeleton of the stand-in for Minecraft's class BuiltinStructures, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

public class BuiltinStructures {
}
