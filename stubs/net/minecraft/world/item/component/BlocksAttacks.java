// Skeleton of the stand-in for Minecraft's class BlocksAttacks, to be filled from the mod's calls.
package net.minecraft.world.item.component;

public class BlocksAttacks {
}
