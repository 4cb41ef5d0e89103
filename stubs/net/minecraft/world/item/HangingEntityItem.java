// Skeleton of the stand-in for Minecraft's class HangingEntityItem, to be filled from the mod's calls.
package net.minecraft.world.item;

public class HangingEntityItem {
}
