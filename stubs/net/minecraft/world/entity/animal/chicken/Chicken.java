// Skeleton of the stand-in for Minecraft's class Chicken, to be filled from the mod's calls.
package net.minecraft.world.entity.animal.chicken;

public class Chicken {
}
