// Skeleton of the stand-in for Minecraft's class Enchantable, to be filled from the mod's calls.
package net.minecraft.world.item.enchantment;

public class Enchantable {
}
