// Skeleton of the stand-in for Minecraft's class EquipmentAssetManager, to be filled from the mod's calls.
package net.minecraft.client.resources.model;

public class EquipmentAssetManager {
}
