// Stand-in for Minecraft's class EquipmentAssetManager: the loaded equipment assets by key.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.equipment.EquipmentAsset;

public class EquipmentAssetManager {
    private final Map<ResourceKey<EquipmentAsset>, EquipmentClientInfo> assets = new HashMap<>();

    public void put(ResourceKey<EquipmentAsset> key, EquipmentClientInfo info) {
        assets.put(key, info);
    }

    public EquipmentClientInfo get(ResourceKey<EquipmentAsset> key) {
        return assets.getOrDefault(key, EquipmentClientInfo.EMPTY);
    }
}
