// Skeleton of the stand-in for Minecraft's class BlockIgnoreProcessor, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class BlockIgnoreProcessor {
}
