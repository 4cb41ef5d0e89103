// Skeleton of the stand-in for Minecraft's class SinglePoolElement, to be filled from the mod's calls.
package net.minecraft.world.level.levelgen.structure.pools;

public class SinglePoolElement {
}
