// Stand-in for Minecraft's interface EquipmentAsset: the marker type of equipment-look keys.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
