// Skeleton of the stand-in for Minecraft's class EnchantmentMenu, to be filled from the mod's calls.
package net.minecraft.world.inventory;

public class EnchantmentMenu {
}
