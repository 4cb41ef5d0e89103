// Stand-in for Minecraft's interface EquipmentAssets: keys of the vanilla equipment looks.
package net.minecraft.world.item.equipment;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface EquipmentAssets {
    ResourceKey<? extends Registry<EquipmentAsset>> ROOT_ID = ResourceKey.createRegistryKey(
            Identifier.withDefaultNamespace("equipment_asset"));
    ResourceKey<EquipmentAsset> LEATHER = key("leather");
    ResourceKey<EquipmentAsset> COPPER = key("copper");
    ResourceKey<EquipmentAsset> CHAINMAIL = key("chainmail");
    ResourceKey<EquipmentAsset> IRON = key("iron");
    ResourceKey<EquipmentAsset> GOLD = key("gold");
    ResourceKey<EquipmentAsset> DIAMOND = key("diamond");
    ResourceKey<EquipmentAsset> TURTLE_SCUTE = key("turtle_scute");
    ResourceKey<EquipmentAsset> NETHERITE = key("netherite");
    ResourceKey<EquipmentAsset> ARMADILLO_SCUTE = key("armadillo_scute");
    ResourceKey<EquipmentAsset> ELYTRA = key("elytra");

    private static ResourceKey<EquipmentAsset> key(String name) {
        return ResourceKey.create(ROOT_ID, Identifier.withDefaultNamespace(name));
    }
}
