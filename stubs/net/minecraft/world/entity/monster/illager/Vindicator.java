// Skeleton of the stand-in for Minecraft's class Vindicator, to be filled from the mod's calls.
package net.minecraft.world.entity.monster.illager;

public class Vindicator {
}
