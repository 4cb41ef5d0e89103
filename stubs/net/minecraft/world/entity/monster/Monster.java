// Skeleton of the stand-in for Minecraft's class Monster, to be filled from the mod's calls.
package net.minecraft.world.entity.monster;

public class Monster {
}
