// Skeleton of the stand-in for Minecraft's class EntityHitResult, to be filled from the mod's calls.
package net.minecraft.world.phys;

public class EntityHitResult {
}
