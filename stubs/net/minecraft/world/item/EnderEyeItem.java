// Skeleton of the stand-in for Minecraft's class EnderEyeItem, to be filled from the mod's calls.
package net.minecraft.world.item;

public class EnderEyeItem {
}
