// Skeleton of the stand-in for Minecraft's class Phantom, to be filled from the mod's calls.
package net.minecraft.world.entity.monster;

public class Phantom {
}
