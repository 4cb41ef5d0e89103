// Skeleton of the stand-in for Minecraft's class Inventory, to be filled from the mod's calls.
package net.minecraft.world.entity.player;

public class Inventory {
}
