// Skeleton of the stand-in for Minecraft's class NeutralMob, to be filled from the mod's calls.
package net.minecraft.world.entity;

public class NeutralMob {
}
