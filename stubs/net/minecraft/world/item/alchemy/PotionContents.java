// Skeleton of the stand-in for Minecraft's class PotionContents, to be filled from the mod's calls.
package net.minecraft.world.item.alchemy;

public class PotionContents {
}
