// Skeleton of the stand-in for Minecraft's class Vex, to be filled from the mod's calls.
package net.minecraft.world.entity.monster;

public class Vex {
}
