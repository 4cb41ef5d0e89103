// Skeleton of the stand-in for Minecraft's class BlockHitResult, to be filled from the mod's calls.
package net.minecraft.world.phys;

public class BlockHitResult {
}
