// Skeleton of the stand-in for Minecraft's class Evoker, to be filled from the mod's calls.
package net.minecraft.world.entity.monster.illager;

public class Evoker {
}
