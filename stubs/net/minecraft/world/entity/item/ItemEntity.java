// Skeleton of the stand-in for Minecraft's class ItemEntity, to be filled from the mod's calls.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
