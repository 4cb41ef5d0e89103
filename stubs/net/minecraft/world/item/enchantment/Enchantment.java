// Skeleton of the stand-in for Minecraft's class Enchantment, to be filled from the mod's calls.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
