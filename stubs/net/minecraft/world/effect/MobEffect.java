// Skeleton of the stand-in for Minecraft's class MobEffect, to be filled from the mod's calls.
package net.minecraft.world.effect;

public class MobEffect {
}
