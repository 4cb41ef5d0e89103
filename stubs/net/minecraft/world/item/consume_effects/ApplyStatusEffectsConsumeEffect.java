// Skeleton of the stand-in for Minecraft's class ApplyStatusEffectsConsumeEffect, to be filled from the mod's calls.
package net.minecraft.world.item.consume_effects;

public class ApplyStatusEffectsConsumeEffect {
}
