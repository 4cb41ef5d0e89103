// Skeleton of the stand-in for Minecraft's class AbstractNautilus, to be filled from the mod's calls.
package net.minecraft.world.entity.animal.nautilus;

public class AbstractNautilus {
}
