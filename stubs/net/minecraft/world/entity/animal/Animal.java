// Skeleton of the stand-in for Minecraft's class Animal, to be filled from the mod's calls.
package net.minecraft.world.entity.animal;

public class Animal {
}
