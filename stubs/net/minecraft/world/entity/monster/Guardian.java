// Skeleton of the stand-in for Minecraft's class Guardian, to be filled from the mod's calls.
package net.minecraft.world.entity.monster;

public class Guardian {
}
