// Stand-in for Minecraft's interface ArmorMaterials: the vanilla armour materials.
package net.minecraft.world.item.equipment;

import java.util.Map;

public interface ArmorMaterials {
    ArmorMaterial LEATHER = make(5, 1, 2, 3, 1, 3, 15, 0.0F, EquipmentAssets.LEATHER);
    ArmorMaterial COPPER = make(11, 1, 3, 4, 2, 4, 8, 0.0F, EquipmentAssets.COPPER);
    ArmorMaterial CHAINMAIL = make(15, 1, 4, 5, 2, 4, 12, 0.0F, EquipmentAssets.CHAINMAIL);
    ArmorMaterial IRON = make(15, 2, 5, 6, 2, 5, 9, 0.0F, EquipmentAssets.IRON);
    ArmorMaterial GOLD = make(7, 1, 3, 5, 2, 7, 25, 0.0F, EquipmentAssets.GOLD);
    ArmorMaterial DIAMOND = make(33, 3, 6, 8, 3, 11, 10, 2.0F, EquipmentAssets.DIAMOND);
    ArmorMaterial TURTLE_SCUTE = make(25, 2, 5, 6, 2, 5, 9, 0.0F, EquipmentAssets.TURTLE_SCUTE);
    ArmorMaterial NETHERITE = make(37, 3, 6, 8, 3, 19, 15, 3.0F, EquipmentAssets.NETHERITE);
    ArmorMaterial ARMADILLO_SCUTE = make(4, 3, 6, 8, 3, 11, 10, 0.0F, EquipmentAssets.ARMADILLO_SCUTE);

    private static ArmorMaterial make(int durability, int boots, int legs, int chest, int helmet, int body,
            int enchantability, float toughness, net.minecraft.resources.ResourceKey<EquipmentAsset> asset) {
        // Sound and repair tag are null and knockback resistance is 0 for every material here,
        // while the game gives each material a sound and a repair tag, and netherite 0.1.
        return new ArmorMaterial(durability, Map.of(ArmorType.BOOTS, boots, ArmorType.LEGGINGS, legs,
                ArmorType.CHESTPLATE, chest, ArmorType.HELMET, helmet, ArmorType.BODY, body), enchantability, null,
                toughness, 0.0F, null, asset);
    }
}
