/*
 * Derives wolf-armor ArmorMaterial constants from existing armor materials through one private
 * factory. Each keeps its base material's durability and enchantability. It swaps in its own
 * repair tag, the wolf equip sound and an equipment asset key under the exfilcraft namespace. The
 * constants are set up in declaration order when the class loads, and the last two read materials
 * from other classes in this package.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.registry.ModItemTags;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * One {@link ArmorMaterial} per armor material, for wolf armor — same
 * durability, same enchantability, with the given repair tag, the wolf
 * equip sound, and only a BODY defense entry.
 */
public final class WolfArmorMaterials {
    private WolfArmorMaterials() {}

    /** BODY defense used when the base material has no BODY entry. */
    public static final int DEFENSE = 11;

    /**
     * Each constant pairs a base material with its repair tag and the path of its equipment asset.
     */
    public static final ArmorMaterial LEATHER = material(
            ArmorMaterials.LEATHER, ItemTags.REPAIRS_LEATHER_ARMOR, "leather_wolf_armor");
    public static final ArmorMaterial COPPER = material(
            ArmorMaterials.COPPER, ItemTags.REPAIRS_COPPER_ARMOR, "copper_wolf_armor");
    public static final ArmorMaterial IRON = material(
            ArmorMaterials.IRON, ItemTags.REPAIRS_IRON_ARMOR, "iron_wolf_armor");
    public static final ArmorMaterial GOLD = material(
            ArmorMaterials.GOLD, ItemTags.REPAIRS_GOLD_ARMOR, "golden_wolf_armor");
    public static final ArmorMaterial DIAMOND = material(
            ArmorMaterials.DIAMOND, ItemTags.REPAIRS_DIAMOND_ARMOR, "diamond_wolf_armor");
    public static final ArmorMaterial NETHERITE = material(
            ArmorMaterials.NETHERITE, ItemTags.REPAIRS_NETHERITE_ARMOR, "netherite_wolf_armor");
    /**
     * These two are built from the mod's own armor materials and repair tags rather than vanilla
     * ones.
     */
    public static final ArmorMaterial ECHO = material(
            EchoMaterials.ECHO_ARMOR, ModItemTags.ECHO_REPAIR, "echo_wolf_armor");
    public static final ArmorMaterial ENDERITE = material(
            EnderiteMaterials.ENDERITE_ARMOR, ModItemTags.ENDERITE_REPAIR, "enderite_wolf_armor");

    /**
     * The defense map has a single BODY entry, so the result protects only as body armor. The
     * base's BODY value is used if present, otherwise DEFENSE: a base with no BODY entry yields
     * 11. Toughness and knockback resistance are always zero, whatever the base has.
     */
    private static ArmorMaterial material(ArmorMaterial base, TagKey<Item> repair, String assetPath) {
        return new ArmorMaterial(
                base.durability(),
                Map.of(ArmorType.BODY, base.defense().getOrDefault(ArmorType.BODY, DEFENSE)),
                base.enchantmentValue(),
                SoundEvents.ARMOR_EQUIP_WOLF,
                0.0F,
                0.0F,
                repair,
                asset(assetPath));
    }

    /**
     * Builds a key under EquipmentAssets.ROOT_ID; for example "iron_wolf_armor" becomes
     * exfilcraft:iron_wolf_armor.
     */
    private static net.minecraft.resources.ResourceKey<EquipmentAsset> asset(String path) {
        return net.minecraft.resources.ResourceKey.create(
                EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("exfilcraft", path));
    }
}
