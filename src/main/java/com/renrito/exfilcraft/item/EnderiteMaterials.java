package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.registry.ModItemTags;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * The Enderite tool and armour materials.
 */
public final class EnderiteMaterials {
    /**
     * This class only holds constants and is never instantiated.
     */
    private EnderiteMaterials() {}

    /** Enderite tools: netherite's mining tier, durability, speed, damage and enchantability, repaired with
     *  the enderite repair tag. */
    public static final ToolMaterial ENDERITE_TOOL = new ToolMaterial(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2031, 9.0f, 4.0f, 15, ModItemTags.ENDERITE_REPAIR);

    /** Shared equipment asset for every enderite piece. */
    public static final ResourceKey<EquipmentAsset> ENDERITE_ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("exfilcraft", "enderite"));

    /** Enderite armour: netherite's durability, protection, toughness and knockback resistance. */
    public static final ArmorMaterial ENDERITE_ARMOR = new ArmorMaterial(37,
            Map.of(
                    ArmorType.BOOTS, 3,
                    ArmorType.LEGGINGS, 6,
                    ArmorType.CHESTPLATE, 8,
                    ArmorType.HELMET, 3,
                    ArmorType.BODY, 19),
            15, SoundEvents.ARMOR_EQUIP_NETHERITE, 3f, 0.1f,
            ModItemTags.ENDERITE_REPAIR, ENDERITE_ASSET);
}
