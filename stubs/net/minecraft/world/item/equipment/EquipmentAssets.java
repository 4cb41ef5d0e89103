// Skeleton of the stand-in for Minecraft's class EquipmentAssets, to be filled from the mod's calls.
package net.minecraft.world.item.equipment;

public class EquipmentAssets {
}
