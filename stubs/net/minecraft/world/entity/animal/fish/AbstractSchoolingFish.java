// Skeleton of the stand-in for Minecraft's class AbstractSchoolingFish, to be filled from the mod's calls.
package net.minecraft.world.entity.animal.fish;

public class AbstractSchoolingFish {
}
