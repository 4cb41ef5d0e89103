// Skeleton of the stand-in for Minecraft's class MobEffectCategory, to be filled from the mod's calls.
package net.minecraft.world.effect;

public class MobEffectCategory {
}
