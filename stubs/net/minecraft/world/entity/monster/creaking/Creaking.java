// Skeleton of the stand-in for Minecraft's class Creaking, to be filled from the mod's calls.
package net.minecraft.world.entity.monster.creaking;

public class Creaking {
}
