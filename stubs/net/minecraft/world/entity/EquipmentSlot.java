// Skeleton of the stand-in for Minecraft's class EquipmentSlot, to be filled from the mod's calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    ;
}
