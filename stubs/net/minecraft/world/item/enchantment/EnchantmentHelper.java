// Skeleton of the stand-in for Minecraft's class EnchantmentHelper, to be filled from the mod's calls.
package net.minecraft.world.item.enchantment;

public class EnchantmentHelper {
}
