// Skeleton of the stand-in for Minecraft's class HappyGhast, to be filled from the mod's calls.
package net.minecraft.world.entity.animal.happyghast;

public class HappyGhast {
}
