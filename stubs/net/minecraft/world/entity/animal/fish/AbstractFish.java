// Skeleton of the stand-in for Minecraft's class AbstractFish, to be filled from the mod's calls.
package net.minecraft.world.entity.animal.fish;

public class AbstractFish {
}
