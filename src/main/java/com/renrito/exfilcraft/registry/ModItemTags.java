/*
 * Declares item tag keys in the "exfilcraft" namespace through one helper. Each key only names a
 * tag. Which items belong to it comes from loaded tag data, not from this class, so adding an item
 * to a tag needs no change here.
 */
package com.renrito.exfilcraft.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Custom item tag keys.
 */
public final class ModItemTags {

    private ModItemTags() {}

    /**
     * The field name and the tag path usually match in lowercase. Where they differ, as with
     * SLOTS_* and FLETCHING_*, the path in the tag() call is the id that tag data must use.
     */
    public static final TagKey<Item> WEAPONS = tag("weapons");
    public static final TagKey<Item> TOOLS = tag("tools");
    public static final TagKey<Item> ARMOR = tag("armor");
    public static final TagKey<Item> SHIELDS = tag("shields");
    public static final TagKey<Item> WOLF_ARMOR = tag("wolf_armor");
    public static final TagKey<Item> PET_ARMOR = tag("pet_armor");
    public static final TagKey<Item> ECHO_REPAIR = tag("echo_repair");
    public static final TagKey<Item> NOT_ENCHANTABLE = tag("not_enchantable");
    public static final TagKey<Item> FISHING_BAIT = tag("fishing_bait");
    public static final TagKey<Item> FISHES = tag("fishes");
    public static final TagKey<Item> TABLE_SAW_INPUTS = tag("table_saw_inputs");
    public static final TagKey<Item> KILN_INPUTS = tag("kiln_inputs");
    /**
     * The two auction tags are independent, and nothing here stops an item from being listed in
     * both.
     */
    public static final TagKey<Item> AUCTION_GLOBAL_BLOCKED = tag("auction_global_blocked");
    public static final TagKey<Item> AUCTION_ALLOWED_SELLING = tag("auction_allowed_selling");
    public static final TagKey<Item> TELEPORT_ITEMS = tag("teleport_items");
    public static final TagKey<Item> BOLTS = tag("bolts");
    public static final TagKey<Item> PRISMARINE_AMMO = tag("prismarine_ammo");
    public static final TagKey<Item> PHANTOM_AMMO = tag("phantom_ammo");
    public static final TagKey<Item> REINFORCED_AMMO = tag("reinforced_ammo");
    public static final TagKey<Item> ECHO_LAUNCHERS = tag("echo_launchers");
    public static final TagKey<Item> ECHO_GEAR = tag("echo_gear");
    public static final TagKey<Item> ECHO_BARDING = tag("echo_barding");
    public static final TagKey<Item> NETHERITE_ARMOR = tag("netherite_armor");
    public static final TagKey<Item> NETHERITE_BARDING = tag("netherite_barding");
    /**
     * The tier tags are separate keys from the gear, repair and barding tags of the same material,
     * so membership in one says nothing about the others.
     */
    public static final TagKey<Item> NETHERITE_TIER = tag("netherite_tier");
    public static final TagKey<Item> ECHO_TIER = tag("echo_tier");
    public static final TagKey<Item> ENDERITE_TIER = tag("enderite_tier");
    public static final TagKey<Item> ENDERITE_REPAIR = tag("enderite_repair");
    public static final TagKey<Item> ENDERITE_GEAR = tag("enderite_gear");
    public static final TagKey<Item> ENDERITE_BARDING = tag("enderite_barding");
    public static final TagKey<Item> REUSABLE_TEMPLATES = tag("reusable_templates");
    public static final TagKey<Item> REPAIRSMITH_REFUSES = tag("repairsmith_refuses");
    public static final TagKey<Item> ECHO_STAFF_REPAIR = tag("echo_staff_repair");
    public static final TagKey<Item> KEYRING_KEYS = tag("keyring_keys");
    /**
     * The slash makes a nested id, for example exfilcraft:enchant_slots/zero, so these five tags
     * sit together under one sub-path in tag data.
     */
    public static final TagKey<Item> SLOTS_ZERO = tag("enchant_slots/zero");
    public static final TagKey<Item> SLOTS_ONE = tag("enchant_slots/one");
    public static final TagKey<Item> SLOTS_TWO = tag("enchant_slots/two");
    public static final TagKey<Item> SLOTS_THREE = tag("enchant_slots/three");
    public static final TagKey<Item> SLOTS_FOUR = tag("enchant_slots/four");

    public static final TagKey<Item> MINIS = tag("minis");

    public static final TagKey<Item> COSMETIC_CAPES = tag("cosmetic_capes");

    public static final TagKey<Item> MINESHAFT_MUSIC_DISCS = tag("mineshaft_music_discs");

    /**
     * Same nested style as the enchant slot tags: four tags under "fletching/", for example
     * exfilcraft:fletching/tip.
     */
    public static final TagKey<Item> FLETCHING_FLIGHT = tag("fletching/flight");
    public static final TagKey<Item> FLETCHING_CORE = tag("fletching/core");
    public static final TagKey<Item> FLETCHING_TIP = tag("fletching/tip");
    public static final TagKey<Item> FLETCHING_MODIFIER = tag("fletching/modifier");

    public static final TagKey<Item> QUIVER_AMMO = tag("quiver_ammo");

    public static final TagKey<Item> NO_SPLASH_AMMO = tag("no_splash_ammo");

    /**
     * All keys go through this helper, which fixes the registry to items and the namespace to
     * "exfilcraft". Only the path varies.
     */
    private static TagKey<Item> tag(String path) {
        return TagKey.create(Registries.ITEM,
                Identifier.fromNamespaceAndPath("exfilcraft", path));
    }
}
