// Skeleton of the stand-in for Minecraft's class MobEffects, to be filled from the mod's calls.
package net.minecraft.world.effect;

public class MobEffects {
}
