// Skeleton of the stand-in for Minecraft's class SlotAccess, to be filled from the mod's calls.
package net.minecraft.world.entity;

public class SlotAccess {
}
