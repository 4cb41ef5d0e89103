// Skeleton of the stand-in for Minecraft's class DamageTypes, to be filled from the mod's calls.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
