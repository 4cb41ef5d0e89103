// Skeleton of the stand-in for Minecraft's class DamageType, to be filled from the mod's calls.
package net.minecraft.world.damagesource;

public class DamageType {
}
