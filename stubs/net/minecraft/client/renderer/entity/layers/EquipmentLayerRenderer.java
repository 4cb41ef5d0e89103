// Stand-in for Minecraft's class EquipmentLayerRenderer: draws equipment layers from their asset definitions.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.resources.model.EquipmentAssetManager;

public class EquipmentLayerRenderer {
    private final EquipmentAssetManager equipmentAssets;

    public EquipmentLayerRenderer(EquipmentAssetManager equipmentAssets) {
        this.equipmentAssets = equipmentAssets;
    }
}
