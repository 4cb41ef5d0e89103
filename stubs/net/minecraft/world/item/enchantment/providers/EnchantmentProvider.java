// Stand-in for Minecraft's interface EnchantmentProvider: a data-driven source of enchantments for mobs' gear.
package net.minecraft.world.item.enchantment.providers;

public interface EnchantmentProvider {
}
