// Skeleton of the stand-in for Minecraft's class Creeper, to be filled from the mod's calls.
package net.minecraft.world.entity.monster;

public class Creeper {
}
