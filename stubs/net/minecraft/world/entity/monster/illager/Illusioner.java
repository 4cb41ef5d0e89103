// Skeleton of the stand-in for Minecraft's class Illusioner, to be filled from the mod's calls.
package net.minecraft.world.entity.monster.illager;

public class Illusioner {
}
