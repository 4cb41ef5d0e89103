// Skeleton of the stand-in for Minecraft's class Raider, to be filled from the mod's calls.
package net.minecraft.world.entity.raid;

public class Raider {
}
