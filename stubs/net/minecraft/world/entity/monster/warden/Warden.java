// Skeleton of the stand-in for Minecraft's class Warden, to be filled from the mod's calls.
package net.minecraft.world.entity.monster.warden;

public class Warden {
}
