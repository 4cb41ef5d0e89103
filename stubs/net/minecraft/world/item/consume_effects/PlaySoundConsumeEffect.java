// Skeleton of the stand-in for Minecraft's class PlaySoundConsumeEffect, to be filled from the mod's calls.
package net.minecraft.world.item.consume_effects;

public class PlaySoundConsumeEffect {
}
