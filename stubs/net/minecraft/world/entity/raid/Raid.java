// Skeleton of the stand-in for Minecraft's class Raid, to be filled from the mod's calls.
package net.minecraft.world.entity.raid;

public class Raid<T> {
}
