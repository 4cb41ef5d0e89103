// Skeleton of the stand-in for Minecraft's class TraderLlama, to be filled from the mod's calls.
package net.minecraft.world.entity.animal.equine;

public class TraderLlama {
}
