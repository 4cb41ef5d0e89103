// Skeleton of the stand-in for Minecraft's class Slot, to be filled from the mod's calls.
package net.minecraft.world.inventory;

public class Slot {
}
