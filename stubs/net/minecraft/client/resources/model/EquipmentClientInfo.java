// Skeleton of the stand-in for Minecraft's class EquipmentClientInfo, to be filled from the mod's calls.
package net.minecraft.client.resources.model;

public class EquipmentClientInfo {
    public static class LayerType {
    }
}
