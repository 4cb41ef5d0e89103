// Skeleton of the stand-in for Minecraft's class DamageResistant, to be filled from the mod's calls.
package net.minecraft.world.item.component;

public class DamageResistant {
}
