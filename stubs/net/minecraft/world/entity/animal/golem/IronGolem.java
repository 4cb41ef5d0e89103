// Skeleton of the stand-in for Minecraft's class IronGolem, to be filled from the mod's calls.
package net.minecraft.world.entity.animal.golem;

public class IronGolem {
}
