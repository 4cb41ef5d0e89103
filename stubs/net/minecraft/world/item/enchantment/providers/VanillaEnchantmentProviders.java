// Skeleton of the stand-in for Minecraft's class VanillaEnchantmentProviders, to be filled from the mod's calls.
package net.minecraft.world.item.enchantment.providers;

public class VanillaEnchantmentProviders {
}
