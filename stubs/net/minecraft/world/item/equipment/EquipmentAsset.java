// Skeleton of the stand-in for Minecraft's class EquipmentAsset, to be filled from the mod's calls.
package net.minecraft.world.item.equipment;

public class EquipmentAsset {
}
