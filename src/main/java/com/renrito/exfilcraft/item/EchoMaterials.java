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
 * The Echo tool and armour materials, both repaired with {@code ECHO_REPAIR} items.
 */
public final class EchoMaterials {
    /**
     * The tool values equal netherite's (2031 durability, speed 9, +4 damage, enchantability 15),
     * but repair uses ECHO_REPAIR items.
     */
    private EchoMaterials() {}

    /** The Echo tool material. */
    public static final ToolMaterial ECHO_TOOL = new ToolMaterial(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            2031,                   // durability
            9.0F,                   // speed
            4.0F,                   // attack damage bonus
            15,                     // enchantment value
            ModItemTags.ECHO_REPAIR);

    /** The Echo equipment asset. */
    public static final ResourceKey<EquipmentAsset> ECHO_ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID,
                    Identifier.fromNamespaceAndPath("exfilcraft", "echo"));

    /**
     * The Echo armour material, with defence for boots, leggings, chestplate, helmet
     * and body.
     */
    public static final ArmorMaterial ECHO_ARMOR = new ArmorMaterial(
            37,                                                     // durability scale
            Map.of(ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6,
                    ArmorType.CHESTPLATE, 8, ArmorType.HELMET, 3,
                    ArmorType.BODY, 19),                            // defence per piece
            15,                                                     // enchantment value
            SoundEvents.ARMOR_EQUIP_NETHERITE,
            3.0F,                                                   // toughness
            0.1F,                                                   // knockback resistance
            ModItemTags.ECHO_REPAIR,
            ECHO_ASSET);
}
