// Skeleton of the stand-in for Minecraft's class Zombie, to be filled from the mod's calls.
package net.minecraft.world.entity.monster.zombie;

public class Zombie {
}
