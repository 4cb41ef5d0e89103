// Skeleton of the stand-in for Minecraft's class Allay, to be filled from the mod's calls.
package net.minecraft.world.entity.animal.allay;

public class Allay {
}
