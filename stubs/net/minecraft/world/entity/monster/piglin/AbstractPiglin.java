// Skeleton of the stand-in for Minecraft's class AbstractPiglin, to be filled from the mod's calls.
package net.minecraft.world.entity.monster.piglin;

public class AbstractPiglin {
}
