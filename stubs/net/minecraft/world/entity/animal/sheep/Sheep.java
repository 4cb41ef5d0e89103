// Skeleton of the stand-in for Minecraft's class Sheep, to be filled from the mod's calls.
package net.minecraft.world.entity.animal.sheep;

public class Sheep {
}
