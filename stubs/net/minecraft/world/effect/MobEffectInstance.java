// Skeleton of the stand-in for Minecraft's class MobEffectInstance, to be filled from the mod's calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
